package com.lemonquest.CirculateVR;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * MIDlet del juego: crea el GameCanvas, lo muestra y mueve su bucle
 * en un hilo propio. Termina cuando el bucle se para.
 */
public final class GameMIDlet extends MIDlet implements Runnable {
	/** Falso cuando el juego pide terminar. */
	public boolean running = false;
	private GameCanvas canvas = null;

	public void startApp() {
		if (canvas == null) {
			running = true;
			canvas = new GameCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(this).start();
		}
	}

	/** Lleva el juego a la pantalla "pulsa 5" y calla la musica. */
	public void pauseApp() {
		if (canvas == null || GameCanvas.gameState == 15) return;
		canvas.pendingState = GameCanvas.gameState;
		canvas.resumeOnStart = canvas.musicOn;
		canvas.musicOn = false;
		int[] songs = { canvas.menuSongId, canvas.checkSongId, canvas.winSongId, canvas.loseSongId };
		for (int i = 0; i < songs.length; i++) canvas.sound.stop(songs[i]);
		GameCanvas.gameState = 15;
	}

	public void destroyApp(boolean unconditional) {
		running = false;
	}

	public void run() {
		canvas.runLoop();
		destroyApp(true);
		notifyDestroyed();
	}
}
