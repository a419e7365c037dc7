package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class MazeTest {
	private static GameDriver game;

	/** Four levels of five stars (20 stars: rank 10 mazes) and nine mazes played already. */
	@BeforeClass
	public static void startWithOneMazeLeft() throws Exception {
		GameDriver first = GameDriver.start();
		first.toMainMenu(false);
		for (int i = 0; i < 4; i++) first.canvas.bestScores[i] = 1;
		first.canvas.levelsPlayed = 9;
		game = first.restart();
		game.press(GameDriver.RIGHT_SOFT);
		game.waitState(3);
		assertEquals(10, game.canvas.rankIndex);
	}

	@Test
	public void everyCellOfAGeneratedMazeCanBeReached() {
		GameCanvas canvas = game.canvas;
		for (int n = 0; n < 50; n++) {
			canvas.resetGameState();
			boolean[] seen = new boolean[144];
			int[] stack = new int[144];
			int top = 0, count = 1;
			stack[top++] = 0;
			seen[0] = true;
			int[][] steps = { { 0, -1, 1 }, { 1, 0, 2 }, { 0, 1, 4 }, { -1, 0, 8 } };
			while (top > 0) {
				int cell = stack[--top], x = cell % 12, y = cell / 12;
				for (int d = 0; d < 4; d++) {
					int nx = x + steps[d][0], ny = y + steps[d][1];
					if (nx < 0 || ny < 0 || nx > 11 || ny > 11) continue;
					boolean wall = (canvas.board[x][y] & steps[d][2]) != 0;
					// a wall stands on both of its sides
					assertEquals(wall, (canvas.board[nx][ny] & steps[(d + 2) % 4][2]) != 0);
					if (!wall && !seen[ny * 12 + nx]) {
						seen[ny * 12 + nx] = true;
						count++;
						stack[top++] = ny * 12 + nx;
					}
				}
			}
			assertEquals(144, count);
		}
	}

	@Test
	public void playsTheLastMazesToTheirResults() throws Exception {
		GameCanvas canvas = game.canvas;
		toRandomMazeItem();
		assertEquals(canvas.texts[18], canvas.menu.currentLabel());
		game.press(GameDriver.FIRE);
		game.waitState(25);
		assertEquals(10, canvas.levelsPlayed);
		assertEquals(2, canvas.ballCount);
		// ball 0 starts in the top left corner and falls down its column; ball 1 starts on the floor, bottom right
		game.settle();
		assertEquals(land(canvas.board, 0), canvas.balls[0][3] * 12 + canvas.balls[0][4]);
		assertEquals(11 * 12 + 11, canvas.balls[1][3] * 12 + canvas.balls[1][4]);

		solve();
		assertTrue(canvas.newRecord);
		assertEquals(canvas.lastMoves, canvas.bestMoves);
		// play again: yes gives a new maze, even past the limit
		game.press(GameDriver.LEFT_SOFT);
		game.waitState(25);
		assertEquals(11, canvas.levelsPlayed);
		solve();
		game.press(GameDriver.RIGHT_SOFT);
		game.waitState(3);

		// none left now: the random maze item stays shut
		toRandomMazeItem();
		game.press(GameDriver.FIRE);
		Thread.sleep(1000);
		assertEquals(26, GameCanvas.gameState);
		game.press(GameDriver.RIGHT);
		Thread.sleep(400);
		game.press(GameDriver.FIRE);
		game.waitState(3);
	}

	/** From the main menu: Play, the level wheel's leftmost item, then the submenu's random maze. */
	private static void toRandomMazeItem() throws InterruptedException {
		game.choose(game.canvas.texts[4]);
		game.waitState(4);
		Thread.sleep(400);
		game.press(GameDriver.LEFT);
		Thread.sleep(400);
		game.press(GameDriver.FIRE);
		game.waitState(26);
		game.press(GameDriver.RIGHT);
		Thread.sleep(400);
	}

	/**
	 * Turns the maze until the two balls meet, planning each turn on the maze as it stands.
	 * Not every random maze can be solved: then the in-game menu restarts it with a new one.
	 */
	private static void solve() throws InterruptedException {
		GameCanvas canvas = game.canvas;
		for (int turn = 0; turn < 300 && GameCanvas.gameState == 25; turn++) {
			game.settle();
			if (canvas.hitCount >= canvas.ballCount) break;
			int move = plan(canvas);
			if (move == 0) {
				game.inGameMenu(1);
				game.press(GameDriver.FIRE);
				game.waitState(34);
				game.press(GameDriver.LEFT_SOFT);
				game.waitState(25);
			} else game.press(move == 'L' ? GameDriver.LEFT : GameDriver.RIGHT);
		}
		game.waitState(28);
	}

	/**
	 * Breadth-first over turns with the balls falling cell by cell: the first turn of the
	 * shortest way, of at most 30 turns, to bring both balls to rest in one cell; 0 if none.
	 */
	private static int plan(GameCanvas canvas) {
		byte[][][] boards = new byte[4][12][12];
		for (int x = 0; x < 12; x++) boards[0][x] = (byte[]) canvas.board[x].clone();
		for (int r = 1; r < 4; r++)
			for (int i = 0; i < 12; i++)
				for (int j = 0; j < 12; j++) {
					int old = boards[r - 1][i][11 - j];
					boards[r][j][i] = (byte) (((old << 1) | (old >> 3)) & 15); // a right turn
				}
		int start = canvas.balls[0][3] * 12 + canvas.balls[0][4] + 144 * (canvas.balls[1][3] * 12 + canvas.balls[1][4]);
		int[] first = new int[4 * 144 * 144], depth = new int[first.length], queue = new int[first.length];
		int head = 0, tail = 0;
		queue[tail++] = start;
		first[start] = 1;
		while (head < tail) {
			int s = queue[head++], r = s / (144 * 144);
			if (depth[s] >= 30) break;
			for (int dir = -1; dir <= 1; dir += 2) {
				int nr = (r + dir + 4) % 4;
				int a = land(boards[nr], turn(s % 144, dir)), b = land(boards[nr], turn(s / 144 % 144, dir));
				int move = s != start ? first[s] : (dir < 0 ? 'L' : 'R');
				if (a == b) return move;
				int next = nr * 144 * 144 + b * 144 + a;
				if (first[next] == 0) {
					first[next] = move;
					depth[next] = depth[s] + 1;
					queue[tail++] = next;
				}
			}
		}
		return 0;
	}

	/** Cell x * 12 + y after a left (-1) or right (+1) turn. */
	private static int turn(int cell, int dir) {
		int x = cell / 12, y = cell % 12;
		return dir > 0 ? (11 - y) * 12 + x : y * 12 + (11 - x);
	}

	/** Where a ball comes to rest: down until a floor or the bottom row. */
	private static int land(byte[][] board, int cell) {
		int x = cell / 12, y = cell % 12;
		while (y < 11 && (board[x][y] & 4) == 0) y++;
		return x * 12 + y;
	}
}
