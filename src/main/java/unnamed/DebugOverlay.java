/*
 * Paints a panel at the top of the view that lists the game state, the level number counted from
 * 1, moves, rotation, balls hit out of all, targets and the held-key bitmask in hex.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Estado del juego en pantalla, con * mientras el truco esta activo. */
public final class DebugOverlay {

	public static void draw(Graphics g, int keys, GameCanvas canvas) {
		String[] lines = {
			"state " + GameCanvas.gameState + " lvl " + (canvas.levelIndex + 1),
			"moves " + canvas.moveCount + " rot " + canvas.rotation,
			"balls " + canvas.hitCount + "/" + canvas.ballCount + " obj " + canvas.targetCount,
			"keys " + Integer.toHexString(keys)
		};
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// The clip is opened to the whole view first, because font and sprite drawing leave it
		// shrunk to the last glyph or frame.
		g.setClip(0, 0, canvas.viewWidth, canvas.viewHeight);
		g.setFont(font);
		g.setColor(0x000000);
		// The black band is exactly as tall as the four text lines.
		g.fillRect(0, 0, canvas.viewWidth, lines.length * font.getHeight());
		g.setColor(0x00FF00);
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], 1, i * font.getHeight(), Graphics.LEFT | Graphics.TOP);
	}
}
