package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Clase encargada de renderizar las diferentes escenas del juego: menus,
 * diálogos, pantallas de nivel y el tablero con sus sprites.
 */
public final class SceneRenderer {
	private GameCanvas canvas;

	public static final int[]
	levelTitleTexts = { 33, 35, 37, 39, 41, 43, 33, 45,45,45,45,45,45,45,45,45,45,45,45,45 },
		levelHintTexts = { 34, 36, 38, 40, 42, 44, 34, 46,34,47,48,34,49,50,51,52,34,53,54,55};
	
	/** Sprites del juego */
	public Sprite[] sprites = new Sprite[4];
	/** Espacio que hay entre diferentes Sprites **/
	public int spriteSpacing;
	
	/** Imágenes del juego */
	public Image[] images = new Image[27];

	/** Contador de fotogramas de la introducción del nivel */
	public static byte frameCounter = 0;
	/**Si hay transiciones en curso o no*/
	public static boolean transitionActive = false;
	
	/*** Fuentes del juego*/
	public static BitmapFont[] fonts = new BitmapFont[2];
	/** Altura de las fuentes*/
	public int lineHeight;
	/** Buffer interno del tablero*/
	private Image backBuffer;
	/** Variable para cargar recursos externos*/
	public ResourceLoader loader = null;
	/** Tipo de vista que se esté usando*/
	public byte viewMode = 0;

	/**Constructor de la vista y sus recursos
	 * @param canvas referencia a GameCanvas
	 */
	public SceneRenderer(GameCanvas canvas) {
		this.canvas = canvas;
		loader = new ResourceLoader();
	}

	/**Carga un recurso (sprite, imagen, fuente o textos)
	 * @param resourceIndex indice del recurso a cargar
	 * @param option 0 = sprite, 1 = imagen, 2 = fuente, 3 = cadena de texto
	 */
	public final void loadAsset(byte resourceIndex, byte option) {
		switch (option) {

		case 0:
			if (sprites[resourceIndex] != null) {
				resourceIndex = -1;
			}
			switch (resourceIndex) {
			case 0:
				sprites[resourceIndex] = new Sprite(loader.loadData("bolas_menu.lqa"));
				break;
			case 1:
				sprites[resourceIndex] = new Sprite(loader.loadData("balls.lqa"));
				break;
			case 2:
				sprites[resourceIndex] = new Sprite(loader.loadData("fondo.lqa"));
				break;
			case 3:
				sprites[resourceIndex] = new Sprite(loader.loadData("star.lqa"));
				spriteSpacing = sprites[resourceIndex].getFrameWidth(0);
				break;
			}
			break;
		case 1:

			if (images[resourceIndex] != null) {
				resourceIndex = -1;
			}

			switch (resourceIndex) {
			case -1:
				break;
			case 0:
				images[resourceIndex] = loader.loadImage("splash.png");
				break;
			case 1:
				images[resourceIndex] = loader.loadImage("cover.png");
				break;
			case 2:
				images[2] = loader.loadImage("flecha1.png");
				images[3] = loader.loadImage("flecha2.png");
				break;
			case 4:
				images[resourceIndex] = loader.loadImage("tile_popup.png");
				break;
			case 5:
				images[resourceIndex] = loader.loadImage("menuback.png");
				break;
			case 6:
				images[resourceIndex] = loader.loadImage("title.png");
				images[15] = loader.loadImage("you.png");
				images[26] = loader.loadImage("zuo.png");

				break;
			case 7:
				images[resourceIndex] = loader.loadImage("tile.png");
				break;
			case 8:
				images[resourceIndex] = loader.loadImage("alfa.png");
				break;
			case 9:
				images[resourceIndex] = loader.loadImage("endGame.png");
				break;

			case 11:
				images[11] = loader.loadImage("flechaAbajo.png");
				images[12] = loader.loadImage("flechaArriba.png");
				break;
			case 13:
				images[13] = loader.loadImage("back.png");
				break;
			case 14:
				images[14] = loader.loadImage("ok.png");
				break;

			default:
				System.out.println("ERRROR: Can't load PNG resource number " + resourceIndex);
				break;
			}
			break;

		case 2:

			if (fonts[resourceIndex] != null) {
				resourceIndex = -1;
			}

			switch (resourceIndex) {

			case 0:

				fonts[resourceIndex] = new BitmapFont(loader.loadData("fontMenu.ssf"), null);
				lineHeight = fonts[0].height + fonts[0].lineGap;
				fonts[resourceIndex].prepareChars("0:00:0".toCharArray());
				break;
			case 1:
				fonts[1] = new BitmapFont(loader.loadData("fontSmall.ssf"), null);
				break;
			default:
				break;
			}

			break;

		case 3:
			switch (resourceIndex) {
			case 0:
				break;
			default:
				break;
			}
		default:
			break;
		}
	}

	/**Desecha los recursos con índice pasado por parámetro
	 * @param resourceIndex indice del recurso
	 * @param option 0 = sprite, 1 = imagen, 2 = fuente
	 */
	public final void unloadAsset(byte resourceIndex, byte option) {
		switch (option) {
		case 0:
			sprites[resourceIndex] = null;
			break;
		case 1:
			images[resourceIndex] = null;
			break;
		case 2:
			fonts[resourceIndex] = null;
			break;
		}
	}

	/**Prepara los recursos para iniciar una partida nueva
	 * @throws IOException si ocurre error de entrada/salida
	 */
	public final void initNewGame() throws IOException {
		backBuffer = Image.createImage(120, 120);
		canvas.resetLevelState();
		canvas.resetGameState();

		canvas.rotation = 0;
		canvas.hitCount = 0;
		canvas.targetCount = 0;

		canvas.ballCount = 2;

		canvas.balls[0][0] = 3;
		canvas.balls[0][3] = 0;
		canvas.balls[0][4] = 0;
		canvas.balls[0][1] = 5;
		canvas.balls[0][2] = 5;
		canvas.ballState[0] = 0;
		// Segunda bola
		canvas.balls[1][0] = 3;
		canvas.balls[1][3] = 11;
		canvas.balls[1][4] = 11;
		canvas.balls[1][1] = 115;
		canvas.balls[1][2] = 115;
		canvas.ballState[1] = 0;
		
		renderBoard();
		canvas.moveCount = 0;
	}

	/**Prepara los recursos para iniciar una opción de continuar
	 * @throws IOException si ocurre error de entrada/salida
	 */

	public final void initContinueGame() throws IOException {
		backBuffer = Image.createImage(120, 120);
		canvas.resetLevelState();

		canvas.ballCount = 0;
		canvas.hitCount = 0;
		canvas.rotation = 0;
		canvas.loadLevel(canvas.levelIndex);
		renderBoard();
		canvas.moveCount = 0;

	}

	/**Renderiza en el buffer interno el fondo del tablero, sus paredes
	 * y el borde de colores
	 */
	public final void renderBoard() {
		Graphics g = backBuffer.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 128, 128);
		drawTiledBackground(g, 120, 120);
		setFullClip(g);
		for (int x = 0; x < 12; x++) {
			for (int y = 0; y < 12; y++) {
				g.setColor(0x000000);
				if (canvas.hasBit(x, y, (byte) 1)) {
					g.drawLine(0 + x * 10, 0 + y * 10, 9 + x * 10, 0 + y * 10);
				}
			}
		}
		for (int x = 0; x < 12; x++) {
			for (int y = 0; y < 12; y++) {
				g.setColor(0xB7A388);

				if (canvas.hasBit(x, y, (byte) 8)) {
					g.drawLine(x * 10, y * 10, x * 10, y * 10 + 9);
				}

				if (canvas.hasBit(x, y, (byte) 4)) {
					g.drawLine(x * 10, y * 10 + 9, x * 10 + 9, y * 10 + 9);
				}
			}
		}
		// Los colores del borde rotan según la orientación del tablero
		switch (canvas.rotation) {
		case 0:
			g.setColor(0x00FF00);
			g.drawLine(0, 0, 119, 0);
			g.setColor(0xFF0000);
			g.drawLine(119, 0, 119, 119);
			g.setColor(0xFFFF00);
			g.drawLine(119, 119, 0, 119);
			g.setColor(0xFFFFFF);
			break;

		case 1:
			g.setColor(0xFFFFFF);
			g.drawLine(0, 0, 119, 0);
			g.setColor(0x00FF00);
			g.drawLine(119, 0, 119, 119);
			g.setColor(0xFF0000);
			g.drawLine(119, 119, 0, 119);
			g.setColor(0xFFFF00);
			break;

		case 2:
			g.setColor(0xFFFF00);
			g.drawLine(0, 0, 119, 0);
			g.setColor(0xFFFFFF);
			g.drawLine(119, 0, 119, 119);
			g.setColor(0x00FF00);
			g.drawLine(119, 119, 0, 119);
			g.setColor(0xFF0000);
			break;

		case 3:
			g.setColor(0xFF0000);
			g.drawLine(0, 0, 119, 0);
			g.setColor(0xFFFF00);
			g.drawLine(119, 0, 119, 119);
			g.setColor(0xFFFFFF);
			g.drawLine(119, 119, 0, 119);
			g.setColor(0x00FF00);
			break;

		default:
			return;
		}
		g.drawLine(0, 119, 0, 0);
	}

	/**Dibuja el diálogo de nivel perdido
	 * @param g el objeto Graphics
	 */
	public final void drawLostScreen(Graphics g) {
		drawDialog(g, null, canvas.texts[23], 0, 0, 128, 128);
		fonts[1].drawChars(g, canvas.texts[31].toCharArray(), 8, 120 - lineHeight, Graphics.LEFT | Graphics.TOP);
		fonts[1].drawChars(g, canvas.texts[90].toCharArray(), 120, 120 - lineHeight, Graphics.RIGHT | Graphics.TOP);
	}

	/**Dibuja la pantalla final del juego
	 * @param g objeto Graphics
	 */
	public final void drawEndScreen(Graphics g) {
		setFullClip(g);
		fillBackground(g);
		g.drawImage(images[9], 64, 64, Graphics.HCENTER | Graphics.VCENTER);		
	}

	/**Dibuja el tablero del juego
	 * @param g objeto Graphics
	 */
	public final void drawGame(Graphics g) {
		setFullClip(g);
		switch (viewMode) {
		// Se está en tablero
		case 0:
			int Y;
			g.setClip(0, 0, 128, 128);
			g.setColor(0x4E3727);
			g.fillRect(0, 0, 128, 128);
			Y = (128 / 16 - fonts[1].height - 1) / 2;
			g.setClip(4, Y, 120, 120);
			g.drawImage(backBuffer, 0 + 4, Y, Graphics.TOP | Graphics.LEFT);
			drawObjects(g, Y);
			drawSprites(g, Y);
			fonts[1].drawChars(g, (canvas.texts[91] + ": " + canvas.moveCount).toCharArray(), 0 + 2, 128 - fonts[1].height - 1, Graphics.LEFT | Graphics.TOP);
			break;
		case 1:
			g.setClip(4, 4, 120, 120);
			g.drawImage(images[2], 0 + 4, 0 + 4, Graphics.LEFT | Graphics.TOP);
			break;
		case 2:
			g.setClip(4, 4, 120, 120);
			g.drawImage(images[3], 4, 4, Graphics.LEFT | Graphics.TOP);
			break;
		}
		fonts[1].drawChars(g, canvas.texts[90].toCharArray(), 126, 128 - fonts[1].height - 1, Graphics.RIGHT | Graphics.TOP);
	}

	/**Dibuja los sprites del juego
	 * @param g objeto graphics
	 * @param clipY altura del tablero
	 */
	private void drawSprites(Graphics g, int clipY) {
		for (int i = 0; i < canvas.ballCount; i++) {
			switch (canvas.ballState[i]) {
			case 0:
				sprites[1].drawFrame(g, canvas.balls[i][0], 0, canvas.balls[i][1] + 4 -5, canvas.balls[i][2] + clipY -5, false);
				break;

			case 1:
				sprites[1].drawFrame(g, canvas.balls[i][0], System.currentTimeMillis(), canvas.balls[i][1] + 4 -5,canvas.balls[i][2] + clipY -5, true);
				break;

			case 2:
				if (canvas.ballTimer[i] > System.currentTimeMillis() - 700)
					sprites[1].drawFrame(g, canvas.balls[i][0] + 7, canvas.ballTimer[i]- System.currentTimeMillis(),canvas.balls[i][1] + 4 -5,
							canvas.balls[i][2] + clipY -5, false);
				break;
			case 3:
				if (canvas.ballTimer[i] > System.currentTimeMillis() - 720)
					sprites[1].drawFrame(g, canvas.balls[i][0] + 14,canvas.ballTimer[i] - System.currentTimeMillis(), canvas.balls[i][1]
							+ 4 -5, canvas.balls[i][2] + clipY -5, false);
				break;
			case 4:
				sprites[1].drawFrame(g, canvas.balls[i][0], System.currentTimeMillis(), canvas.balls[i][1]
						+ 4 -5, canvas.balls[i][2] + clipY -5, true);
				sprites[1].drawFrame(g, 21, System.currentTimeMillis(),
						canvas.balls[i][1] + 4 -5, canvas.balls[i][2]
								+ clipY-5, true);
				break;
			case 5:
				sprites[1].drawFrame(g, canvas.balls[i][0], 0, canvas.balls[i][1]
						+ 4 -5, canvas.balls[i][2] + clipY -5, false);
				sprites[1].drawFrame(g, 21, System.currentTimeMillis(),
						canvas.balls[i][1] + 4 -5, canvas.balls[i][2]
								+ clipY -5, false);
				break;
			}
		}
	}

	/**Dibuja los objetos del tablero
	 * @param g objeto Graphics
	 * @param clipY altura del tablero
	 */
	private void drawObjects(Graphics g, int clipY) {
		for (int i = 0; i < canvas.targetCount; i++) {
			int arrowSpriteID = 0;
			int basicObstacleSpriteID = 0;

			// flechas y paredes
			if (canvas.targets[i][0] >= 9 && canvas.targets[i][0] <= 12) {

				switch (canvas.targets[i][0]) {
				case 9:
					arrowSpriteID = 0;
					break;

				case 10:
					arrowSpriteID = 1;
					break;

				case 11:
					arrowSpriteID = 3;
					break;

				case 12:
					arrowSpriteID = 2;
					break;
				}

				if (canvas.targets[i][2] == 30 && canvas.targets[i][0] != 9)
					basicObstacleSpriteID = 30;
				else {
					switch (canvas.rotation) {
					case 0:
					case 2:
						if (canvas.targets[i][1] == 0)
							basicObstacleSpriteID = (canvas.targets[i][2] == 30 && canvas.targets[i][0] == 9) ? 34 : 22;
						else
							basicObstacleSpriteID = (canvas.targets[i][2] == 30) && (canvas.targets[i][0] == 9) ? 30 : 26;

						break;
					case 1:
					case 3:
						if (canvas.targets[i][1] == 0)
							basicObstacleSpriteID = (canvas.targets[i][2] == 30) && (canvas.targets[i][0] == 9) ? 30 : 26;
						else
							basicObstacleSpriteID = (canvas.targets[i][2] == 30) && (canvas.targets[i][0] == 9) ? 34 : 22;
						break;
					}
				}

				int spriteX = canvas.targets[i][3] * 10 + 4;
				int spriteY = canvas.targets[i][4] * 10 + clipY;

				if (canvas.targets[i][2] == 30 || canvas.targets[i][2] == 34) {
					if((arrowSpriteID == 3&& canvas.targetTimer[i] < canvas.elapsed))
					{
						if((canvas.rotation==2||canvas.rotation==0))sprites[1].drawFrame(g, 36,System.currentTimeMillis(), spriteX, spriteY, false);
						else sprites[1].drawFrame(g, 35,System.currentTimeMillis(), spriteX, spriteY, false);

					}
					else sprites[1].drawFrame(g, basicObstacleSpriteID + arrowSpriteID, canvas.targetTimer[i] - System.currentTimeMillis(), spriteX, spriteY,false);
				} else if (arrowSpriteID == 0 && canvas.targets[i][2] == 0) {
					if (canvas.rotation == 2 || canvas.rotation == 0) {
						if (canvas.targets[i][1] == 1)
							sprites[1].drawFrame(g, 41, canvas.targetTimer[i] - System.currentTimeMillis(), spriteX, spriteY,false);
						else
							sprites[1].drawFrame(g, 42, canvas.targetTimer[i] - System.currentTimeMillis(), spriteX, spriteY,false);
					} else {
						if (canvas.targets[i][1] == 1)
							sprites[1].drawFrame(g, 42, canvas.targetTimer[i] - System.currentTimeMillis(), spriteX, spriteY,false);
						else
							sprites[1].drawFrame(g, 41, canvas.targetTimer[i] - System.currentTimeMillis(), spriteX, spriteY,false);
					}
				} else {
					if (arrowSpriteID == 3) {
						sprites[1].drawFrame(g, basicObstacleSpriteID + arrowSpriteID, System.currentTimeMillis(), spriteX, spriteY, true);
					} else if (canvas.targets[i][2] == 1 || canvas.targets[i][0] == 9) {
						if (canvas.rotation == 2 || canvas.rotation == 0)
							sprites[1].drawFrame(g, 44, System.currentTimeMillis(), spriteX, spriteY, true);
						else
							sprites[1].drawFrame(g, 45, System.currentTimeMillis(), spriteX, spriteY, true);

					} else
						sprites[1].drawFrame(g, basicObstacleSpriteID + arrowSpriteID, canvas.targetTimer[i] - System.currentTimeMillis(), spriteX, spriteY,false);
				}

			} // Resto de objetos del tablero

			else {
				int spriteX = canvas.targets[i][3] * 10 + 4;
				int spriteY = canvas.targets[i][4] * 10 + clipY;

				switch (canvas.targets[i][0]) {
				case 7:
					if (canvas.targets[i][2] == 0)
						sprites[1].drawFrame(g, 40, 0, spriteX, spriteY, false);
					else
						sprites[1].drawFrame(g, 39, 0, spriteX, spriteY,false);
					break;
				case 8:
					if (canvas.targets[i][2] == 1)
						sprites[1].drawFrame(g, 38, 0, spriteX, spriteY,false);
					break;
				case 13:
					if (canvas.targets[i][2] != 2) {
						sprites[1].drawFrame(g, 37,System.currentTimeMillis(), spriteX, spriteY, true);
					} else {
						if (canvas.targetTimer[i] < System.currentTimeMillis()) {
							sprites[1].drawFrame(g, 43,(System.currentTimeMillis() - canvas.targetTimer[i]), spriteX,spriteY, false);
						}
					}
					break;
				}
			}
		}
	}

	/**Carga la imagen del título de nivel y comienza una transición 
	 * previa al nivel
	 * @param g objeto Graphics 
	 * @param level nivel a cargar
	 */
	public final void loadResImage(Graphics g, int level) {
		drawTitle(g);
		switch (level) {
		case 5:
			images[16] = loader.loadImage("res16.png");
			break;
		case 10:
			images[17] = loader.loadImage("res17.png");
			break;
		case 15:
			images[18] = loader.loadImage("res18.png");
			break;
		case 20:
			images[19] = loader.loadImage("res19.png");
			break;
		case 25:
			images[20] = loader.loadImage("res20.png");
			break;
		case 30:
			images[21] = loader.loadImage("res21.png");
			break;
		case 35:
			images[22] = loader.loadImage("res22.png");
			break;
		case 40:
			images[23] = loader.loadImage("res23.png");
			break;
		case 45:
			images[24] = loader.loadImage("res24.png");
			break;
		case 50:
			images[25] = loader.loadImage("res25.png");
			break;
		default:
			break;
		}
	}

	/**Desecha la imagen del título del nivel anterior
	 * @param level nivel anterior
	 */
	public final void unloadResImage(int level) {
		switch (level) {
		case 5:
			images[16] = null;
			break;
		case 10:
			images[17] = null;
			break;
		case 15:
			images[18] = null;
			break;
		case 20:
			images[19] = null;
			break;
		case 25:
			images[20] = null;
			break;
		case 30:
			images[21] = null;
			break;
		case 35:
			images[22] = null;
			break;
		case 40:
			images[23] = null;
			break;
		case 45:
			images[24] = null;
			break;
		case 50:
			images[25] = null;
			break;
		default:
			break;
		}

		if (transitionActive) {
			WheelMenu.flipping = false;
			transitionActive = false;
		}

	}

	/**Renderiza la pantalla de introducción al nivel
	 * @param g objeto graphics
	 */
	public final void drawLevelIntro(Graphics g) {
		if (frameCounter < 10) {
			loadResImage(g, canvas.levelIndex + 1);
			frameCounter++;
			return;
		}
		switch (canvas.levelIndex + 1) {
		case 5:
			g.drawImage(images[16], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 10:
			g.drawImage(images[17], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 15:
			g.drawImage(images[18], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 20:
			g.drawImage(images[19], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 25:
			g.drawImage(images[20], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 30:
			g.drawImage(images[21], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 35:
			g.drawImage(images[22], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 40:
			g.drawImage(images[23], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 45:
			g.drawImage(images[24], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 50:
			g.drawImage(images[25], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
			break;
		default:
			break;
		}
		fonts[1].drawChars(g, canvas.texts[86].toCharArray(), 0 + 64, 120 - lineHeight, Graphics.HCENTER | Graphics.TOP);
	}

	/**Renderiza la imagen de la vista previa del nivel ganado
	 * @param g objeto graphics
	 * @param level nivel a cargar
	 */
	public final void drawLevelPreview(Graphics g, int level) {
		switch (level) {
		case 1:
			g.drawImage(images[16], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 2:
			g.drawImage(images[17], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 3:
			g.drawImage(images[18], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 4:
			g.drawImage(images[19], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 5:
			g.drawImage(images[20], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 6:
			g.drawImage(images[21], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 7:
			g.drawImage(images[22], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 8:
			g.drawImage(images[23], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 9:
			g.drawImage(images[24], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
			break;
		case 10:
			g.drawImage(images[25], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
			break;
		}
	}

	/**Renderiza el diálogo de nivel completado
	 * @param g objeto Graphics
	 * @param levelTitle nombre del nivel
	 */
	public final void drawLevelComplete(Graphics g, String levelTitle) {
		drawDialog(g, canvas.texts[84], levelTitle, 0, 0, 128, 128);
		if (canvas.newRecord) {
			fonts[1].drawWrapped(g, canvas.texts[83].toCharArray(), 0 + 5, 25, 0 + 118, 64, Graphics.HCENTER | Graphics.TOP, 0, 3);
		} else {
			fonts[1].drawWrapped(g, (canvas.texts[82] + " " + canvas.bestScores[canvas.levelIndex]).toCharArray(), 0 + 5,
					25, 0 + 118, 64, Graphics.HCENTER | Graphics.TOP, 0, 3);
		}
		fonts[1].drawWrapped(g, StringUtil.replace(canvas.texts[27],
				"$X$", "" + canvas.lastResult).toCharArray(), 0 + 5, 64 - 3 * fonts[1].height + 10, 0 + 116, 30, Graphics.HCENTER | Graphics.TOP, 0, 2);

		drawSpriteRow(g, canvas.lastResult, 64 - (canvas.lastResult - 1) * (spriteSpacing / 2), 64 + 25);
		fonts[1].drawChars(g, (canvas.texts[29] + " " + canvas.lastMoves).toCharArray(),
				0 + 64, 64 + 2 * lineHeight + 12, Graphics.HCENTER | Graphics.TOP);

		fonts[1].drawChars(g, canvas.texts[31].toCharArray(), 0 + 8, 128 - 2 - lineHeight, Graphics.LEFT | Graphics.TOP);
		fonts[1].drawChars(g, canvas.texts[90].toCharArray(), 0 + 120, 128 - 2 - lineHeight, Graphics.RIGHT | Graphics.TOP);

		if (((canvas.levelIndex + 1) % 5) == 0) {

			unloadResImage(canvas.levelIndex + 1);
			frameCounter = 0;
		}
	}

	/**Renderiza el diálogo de "Fin de juego"
	 * @param g objeto Graphics
	 */
	public final void drawGameOver(Graphics g) {
		drawDialog(g, canvas.texts[84], canvas.texts[45], 0, 0, 128, 128);
		if (canvas.newRecord) {
			fonts[1].drawWrapped(g, canvas.texts[83].toCharArray(), 0 + 14, 29, 0 + 100, 64, Graphics.HCENTER | Graphics.TOP, 0, 3);
		} else {
			fonts[1].drawWrapped(g, (canvas.texts[82] + " " + canvas.bestMoves).toCharArray(), 0 + 14,
					29, 0 + 100, 64, Graphics.HCENTER | Graphics.TOP, 0, 2);
		}
		fonts[1].drawChars(g, canvas.texts[29].toCharArray(), 0 + 64, 64, Graphics.HCENTER | Graphics.TOP);
		fonts[0].drawChars(g, Integer.toString(canvas.lastMoves).toCharArray(), 0 + 64,
				(64 + lineHeight + 4), Graphics.HCENTER | Graphics.VCENTER);
		fonts[1].drawWrapped(g, canvas.texts[81].toCharArray(), 0 + 5,
				(64 + lineHeight + 4), 0 + 118, 2 * lineHeight, Graphics.HCENTER | Graphics.TOP, 0, 2);
		fonts[1].drawChars(g, canvas.texts[1].toCharArray(), 0 + 8, 128 - lineHeight, Graphics.LEFT | Graphics.TOP);
		fonts[1].drawChars(g, canvas.texts[2].toCharArray(), 0 + 120, 128 - lineHeight, Graphics.RIGHT | Graphics.TOP);
	}

	/**Pinta la pantalla de info con la cadena correspondiente
	 * @param g objeto Graphics
	 */
	public final void drawInfoScreen(Graphics g) {
		drawMessageBox(g, canvas.texts[0]);
	}

	/**Renderiza la pantalla de pausa
	 * @param g objeto Graphics
	 */
	public final void drawPauseScreen(Graphics g) {
		drawMessageBox(g, canvas.texts[16]);
	}

	public final void drawResultScreen(Graphics g) {
		drawMessageBox(g, canvas.texts[16]);
	}

	/**Pinta el menú
	 * @param g objeto Graphics
	 */
	public final void drawMenuFrame(Graphics g) {
		fillBackground(g);
		drawMenuOverlay(g);
	}

	/**Renderiza el borde del menú
	 * @param g objeto Graphics
	 * @param boxX origen del eje x
	 * @param boxY origen del eje y
	 * @param boxW ancho del diálogo
	 * @param boxH Alto del diálogo
	 */
	public final void drawFrameBorder(Graphics g, int boxX, int boxY, int boxW, int boxH) {
		g.setClip(boxX, boxY, 8, 8);
		g.drawImage(images[4], boxX, boxY, Graphics.LEFT | Graphics.TOP);

		g.setClip(boxX + boxW - 8, boxY, 8, 8);
		g.drawImage(images[4], boxX + boxW - 36,
				boxY, Graphics.LEFT | Graphics.TOP);
		g.setClip(boxX, boxY + boxH - 8, 8, 8);
		g.drawImage(images[4], boxX, boxY + boxH - 36,
				Graphics.LEFT | Graphics.TOP);
		g.setClip(boxX + boxW - 8, boxY + boxH - 8, 8, 8);
		g.drawImage(images[4], boxX + boxW - 36,
				boxY + boxH - 36, Graphics.LEFT | Graphics.TOP);

		for (int x = 0; x <= (boxW - 16) / 20; x++) {
			g.setClip(boxX + 8 + x * 20, boxY, Math.min(boxW - 16 - x * 20, 20), 8);
			g.drawImage(images[4], boxX + x * 20,
					boxY, Graphics.LEFT | Graphics.TOP);
			g.setClip(boxX + 8 + x * 20, boxY + boxH - 8, Math.min(boxW - 16 - x * 20, 20), 8);
			g.drawImage(images[4], boxX + x * 20,
					boxY + boxH, Graphics.LEFT | Graphics.BOTTOM);
		}

		for (int y = 0; y <= (boxH - 16) / 20; y++) {
			g.setClip(boxX, boxY + 8 + y * 20, 8, Math.min(boxH - 16 - y * 20, 20));
			g.drawImage(images[4], boxX, boxY + y * 20,
					Graphics.LEFT | Graphics.TOP);
			g.setClip(boxX + boxW - 8, boxY + 8 + y * 20, 8, Math.min(boxH - 16 - y * 20, 20));
			g.drawImage(images[4], boxX + boxW, boxY + y * 20,
					Graphics.RIGHT | Graphics.TOP);
		}

		for (int y = 0; y <= (boxH - 16) / 20; y++) {
			for (int x = 0; x <= (boxW - 16) / 20; x++) {
				g.setClip(boxX + 8 + x * 20, boxY + 8 + y * 20, Math.min(boxW - 16 - x * 20, 20), Math.min(boxH - 16 - y * 20, 20));
				g.drawImage(images[4], boxX + x * 20, boxY + y * 20, Graphics.LEFT | Graphics.TOP);
			}
		}

	}

	/**Dibuja las estrellas de premio
	 * @param g objeto Graphics
	 * @param spriteCount cantidad de estrellas a pintar
	 * @param x origen de coordenadas en el eje x
	 * @param y origen de coordenadas en el eje y
	 */
	public final void drawSpriteRow(Graphics g, int spriteCount, int x, int y) {
		for (int i = 0; i < spriteCount; i++) {
			sprites[3].drawFrame(g, 0, System.currentTimeMillis(), x
					+ spriteSpacing * i, y, true);
		}
	}

	/**Renderiza un diálogo con borde y título
	 * @param g objeto Graphics
	 * @param title nombre de la ventana
	 * @param text texto a mostrar
	 * @param boxX origen del eje x
	 * @param boxY origen del eje y
	 * @param boxW ancho del diálogo
	 * @param boxH alto del diálogo
	 */
	public final void drawDialog(Graphics g, String title, String text, int boxX, int boxY, int boxW, int boxH) {
		// Height of title area plus borders
		int topHeight = -8 + lineHeight + 24;

		g.setClip(boxX, boxY, boxW, boxH);
		drawFrameBorder(g, boxX, boxY, boxW, boxH);

		if (title != null) {
			g.setClip(boxX, boxY, boxW, boxH);
			g.setColor(0x000000);
			g.fillRoundRect(boxX + 8, boxY + 8, boxW - 16, lineHeight, 10, 10);
			fonts[0].drawChars(g, title.toCharArray(), boxX + boxW / 2, boxY + 8 + 1, Graphics.HCENTER | Graphics.TOP);
		}

		if (text != null) {
			fonts[1].drawWrapped(g, text.toCharArray(), boxX + 8, boxY + 8 + lineHeight - 6, boxW - 16, boxH - topHeight, Graphics.HCENTER | Graphics.TOP, 0, 10);
		}

		if (GameCanvas.gameState == 11) {
			g.setClip(0, 0, 128, 128);
			g.drawImage(images[14], 0 + 10, 0 + 128 - 10, Graphics.HCENTER
					| Graphics.VCENTER);
		}
	}

	/**Dibuja una lista de opciones resaltando la seleccionada
	 * @param g objeto Graphics
	 */
	public final void drawList(Graphics g) {
		drawDialog(g, canvas.texts[90], null, 0, 0, 128, 128);

		int titleY = 25;
		for (int i = 0; i < canvas.menu.getItemCount(0); i++) {
			if (i == WheelMenu.getPosition()) {
				setFullClip(g);
				g.setColor(0x000000);
				g.fillRoundRect(0 + 10 + 1, titleY + i * lineHeight + i
						* 6 - 2, 104 + 1,
						lineHeight + 6 - 4, 10, 10);
			}

			fonts[0].drawChars(g, canvas.menu.getLabel(0, i).toCharArray(), 0 + 64, titleY + i * lineHeight + (i * 6 - 0), Graphics.HCENTER | Graphics.TOP);

		}
		
		g.setClip(0, 0, 128, 128);
		g.drawImage(images[14], 0 + 10, 0 + 128 - 10, Graphics.HCENTER
				| Graphics.VCENTER);
	}

	/**Dibuja la pantalla de carga
	 * @param g objeto Graphics
	 */
	public final void drawLoadingScreen(Graphics g) {

		g.setClip(0, 0, 128, 128);
		g.setColor(0x000000);
		g.fillRect(0, 0, 128, 128);

		if (fonts[1] != null) {
			fonts[1].drawWrapped(g, (canvas.texts[95] ).toCharArray(), 0 + 90 - 75, 42, 0 + 68 + 30,
					42, Graphics.HCENTER | Graphics.VCENTER, 0, 2);
		} else {
			g.setColor(0xffffff);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,
					Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.drawString("Press 5 to continue", 64, 42, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**Renderiza el contenido del menú
	 * @param g objeto Graphics
	 */
	private void drawMenuOverlay(Graphics g) {
		canvas.menu.paint(g);
	}

	/**Pinta el fondo del menú
	 * @param g Objeto Graphics
	 */
	private static void fillBackground(Graphics g) {
		setFullClip(g);
		g.setColor(0x700A31);
		g.fillRect(0, 0, 128, 128);
	}

	/**Pinta la pantalla de blanco con la imagen de presentación
	 * @param g objeto graphics
	 */
	public final void drawWhiteScreen(Graphics g) {
		setFullClip(g);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 128, 128);
		g.drawImage(images[0], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**Dibuja el texto del título sobre el fondo
	 * @param g objeto graphics
	 */
	public final void drawTitle(Graphics g) {
		setFullClip(g);
		fillBackground(g);
		fonts[0].drawChars(g, canvas.texts[3].toCharArray(), 64, 64, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**Dibuja un texto centrado con los textos de las teclas en las esquinas
	 * @param g Objeto graphics
	 * @param text texto a mostrar
	 */
	private void drawMessageBox(Graphics g, String text) {

		fillBackground(g);
		fonts[0].drawChars(g, text.toCharArray(), 64, 64, Graphics.HCENTER | Graphics.VCENTER);
		fonts[0].drawChars(g, canvas.texts[1].toCharArray(), 2, 126, Graphics.LEFT | Graphics.BASELINE);
		fonts[0].drawChars(g, canvas.texts[2].toCharArray(), 126, 126, Graphics.RIGHT | Graphics.BASELINE);
	}

	/**Pinta la pantalla de bienvenida
	 * @param g objeto graphics
	 */
	public final void drawStartScreen(Graphics g) {
		setFullClip(g);
		fillBackground(g);
		g.drawImage(images[1], 64, 64, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**Renderiza el tile del buffer interno
	 * @param g Objeto Graphics
	 * @param clipW ancho del buffer
	 * @param clipH Alto del buffer
	 */
	private void drawTiledBackground(Graphics g, int clipW, int clipH) {
		g.setClip(0, 0, 10, 10);
		if (images[7] == null)
			System.out.println("el RES_PNG_TILE es null!!!!");
		g.drawImage(images[7], -30, 0,Graphics.LEFT | Graphics.TOP);
		for (int x = 0; x < clipW / 10; x++) {
			g.setClip(x * 10, 0, 10, 10);
			g.drawImage(images[7], x * 10 - 10, 0,Graphics.LEFT | Graphics.TOP);
		}
		for (int y = 0; y < clipH / 10; y++) {
			g.setClip(0, y * 10, 10, 10);
			g.drawImage(images[7], 0, y * 10,Graphics.LEFT | Graphics.TOP);
		}
		for (int x = 1; x < clipW / 10; x++) {
			for (int y = 1; y < clipH / 10; y++) {
				g.setClip(x * 10, y * 10, 10, 10);
				g.drawImage(images[7], x * 10
						- 20, y * 10,Graphics.LEFT | Graphics.TOP);
			}
		}
	}
	
	
	/**Pone las dimensiones de clip vision de la pantalla actual
	 * @param g objeto Graphics
	 */
	private static void setFullClip(Graphics g) {
		g.setClip(0, 0, 128, 128);
	}

}
