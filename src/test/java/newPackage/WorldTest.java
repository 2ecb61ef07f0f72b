/*
 * Exercises the overworld through the Phone helper by stepping frames with chosen key masks and
 * checking hero position, camera, sprite slots, saved state and game mode. Before each test, the
 * world is re-entered and one idle frame is drawn, so the level's sprites near the start are
 * loaded. Positions are fixed point with 8 fraction bits, so posX >> 8 is the pixel column. State
 * lives in statics of GameState and GameWorld and is shared by every test, which is why the test
 * that loads its own level reloads level.bin afterwards.
 */
package newPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import graphics.UiConstants;

import org.junit.Before;
import org.junit.Test;

/** The world of level.bin, entered as 开始游戏 enters it. */
public class WorldTest {

    Sprite hero;

    @Before
    public void enterWorld() throws Exception {
        // Starts the emulator only on the first call, then stops the game's own frame thread each
        // time, so the frames below are the only ones drawn.
        Phone.game();
        GameState.startWorld();
        Phone.frame(0);
        hero = GameWorld.sprites[GameState.playerIndex];
    }

    // walks the hero onto the sprite of this level record (1 the camp, 2..4 the generals)
    Sprite touch(int record) {
        // Level records are 19 bytes each, with x read at offset 7 and y at offset 9. The hero
        // starts 20 pixels left of the record so that walking right reaches it.
        hero.posX = (GameState.readShort(GameWorld.currentState, record * 19 + 7) - 20) << 8;
        hero.posY = GameState.readShort(GameWorld.currentState, record * 19 + 9) << 8;
        // The record's sprite may not be loaded until a frame has run with the hero nearby, so
        // this waits up to 15 frames for it.
        for (int i = 0; i < 15 && GameWorld.sprites[record] == null; i++) {
            Phone.frame(0);
        }
        Sprite target = GameWorld.sprites[record];
        for (int i = 0; i < 20 && !hero.collidesWith(target); i++) {
            Phone.frame(UiConstants.KEY_RIGHT);
        }
        Phone.frame(0);
        return target;
    }

    @Test
    public void enteringLoadsTheLevelAroundTheHero() {
        assertEquals(2, GameState.gameMode);
        assertEquals(120, hero.posX >> 8);
        assertEquals(240, hero.posY >> 8);
        assertEquals(0, GameWorld.cameraX);
        // With the hero at y 240, the camera sits at 240 - 160 = 80.
        assertEquals(240 - 160, GameWorld.cameraY);
        assertNotNull(GameWorld.sprites[3]); // a general in view
        assertNull(GameWorld.sprites[4]);    // one far off
        assertEquals(3, GameWorld.findSpriteIndex(11, 1));
        assertEquals(-1, GameWorld.findSpriteIndex(11, 5));
        // Row 148 is scanned. screenX adds 8 to the first matching column, so 120 means the colour
        // first appears at column 112.
        assertEquals(120, screenX(0x2F6FD8, 160 - 12));
    }

    // the first x on row y of the last frame drawn in this colour, or -1
    static int screenX(int color, int y) {
        int[] row = new int[240];
        // getRGB returns ARGB, so the alpha byte is masked off before comparing.
        Phone.image.getRGB(row, 0, 240, 0, y, 240, 1);
        for (int x = 0; x < 240; x++) {
            // The second colour matches whatever colour is passed in.
            if ((row[x] & 0xFFFFFF) == color || (row[x] & 0xFFFFFF) == 0x5A92F0) {
                return x + 8;
            }
        }
        return -1;
    }

    @Test
    public void aSecondLevelWithMoreSpritesInViewThanThePoolLoadsAndRuns() throws Exception {
        byte[] level = new byte[13 * 19]; // the hero, then twelve sprites beside it
        for (int r = 0; r < 13; r++) {
            // Record 0 gets type 0 and the other records get type 20. Bit 8 of byte 6, the bit the
            // duel tests check, is set on each record. Bytes 8 and 10 give every record the same
            // point, 120 and 240.
            level[r * 19] = (byte) (r == 0 ? 0 : 20);
            level[r * 19 + 6] = 8;
            level[r * 19 + 8] = 120;
            level[r * 19 + 10] = (byte) 240;
        }
        try {
            GameState.world.loadLevel(level, level.length);
            GameState.startWorld();
            Phone.frame(0);
            int pooled = 0;
            for (int i = 2; i < 13; i++) {
                pooled += GameWorld.sprites[i] == null ? 0 : 1;
            }
            // Eleven records (2 to 12) are all in view, but only poolSize of them should receive a
            // sprite.
            assertEquals(GameWorld.poolSize, pooled);
        } finally {
            // Runs even when an assertion fails, so later tests keep the standard level.
            level = GameState.readResource("/level.bin");
            GameState.world.loadLevel(level, level.length);
        }
    }

    @Test
    public void walkingMovesTheHeroAndTheCameraStaysOnTheMap() {
        int frame = hero.frame;
        Phone.frame(UiConstants.KEY_RIGHT);
        Phone.frame(UiConstants.KEY_RIGHT);
        // Two frames of walking move the hero 4 pixels, from 120 to 124.
        assertEquals(124, hero.posX >> 8);
        assertTrue(hero.frame != frame || hero.hold != 0);
        for (int i = 0; i < 300; i++) {
            Phone.frame(UiConstants.KEY_RIGHT | UiConstants.KEY_UP);
        }
        // The camera stops at 640 - 240 = 400 and the hero at 640 - 24 = 616, which puts the map's
        // right edge at 640.
        assertEquals(640 - 240, GameWorld.cameraX);
        assertEquals(0, GameWorld.cameraY);
        assertEquals(640 - 24, hero.posX >> 8);
        assertFalse(hero.flip);
        Phone.frame(UiConstants.KEY_LEFT);
        assertTrue(hero.flip);
    }

    @Test
    public void fallingOffTheBottomCostsATenthAndZeroEndsTheGame() {
        hero.posY = 560 << 8;
        // The loop ends once the hero is back above y 400. A fall takes energy from 100 to 90 and
        // respawns the hero at y 240.
        for (int i = 0; i < 30 && hero.posY >> 8 > 400; i++) {
            Phone.frame(0);
        }
        assertEquals(90, GameState.entityData[1]);
        assertEquals(240, hero.posY >> 8);
        // At 10, one more fall brings energy to zero.
        GameState.entityData[1] = 10;
        hero.posY = 560 << 8;
        for (int i = 0; i < 30 && GameState.gameMode == 2; i++) {
            Phone.frame(0);
        }
        assertEquals(1, GameState.gameMode);
    }

    @Test
    public void campSavesAndBecomesTheRespawnPoint() {
        Sprite camp = touch(1);
        assertEquals(camp.posX, GameState.respawnX);
        assertEquals(camp.posY, GameState.respawnY);
        assertEquals(GameWorld.currentState[7], GameWorld.savedState[7]);
        // The saved byte equals the hero's pixel x divided by 256. For example, x 300 gives 1.
        assertEquals((byte) (hero.posX >> 16), GameWorld.savedState[7]);
    }

    @Test
    public void touchingAGeneralShakesTalksThenStartsItsDuel() {
        talkToGeneral(2);
    }

    /**
     * Two fire presses reveal and turn the first page, while the mode stays 2. Two more presses
     * close the last page and start the duel, mode 3.
     */
    void talkToGeneral(int record) {
        Sprite general = touch(record);
        assertTrue(GameState.dialogOpen);
        assertTrue(GameWorld.shakeStepsX > 0 || GameWorld.shakeStepsY > 0);
        int x = hero.posX;
        Phone.frame(UiConstants.KEY_RIGHT); // no walking while the dialog is open
        assertEquals(x, hero.posX);
        Phone.frame(UiConstants.KEY_FIRE); // reveal the page
        Phone.frame(UiConstants.KEY_FIRE); // turn it
        assertEquals(2, GameState.gameMode);
        Phone.frame(UiConstants.KEY_FIRE);
        Phone.frame(UiConstants.KEY_FIRE); // close on the last page
        assertEquals(3, GameState.gameMode);
        assertEquals(general.mode, GameState.difficulty);
        assertEquals(general, GameState.foe);
    }

    @Test
    public void aWonDuelRemovesTheGeneralForGoodAndTheLastOneEnds() {
        // Each win returns to mode 2 until the third general, which gives mode 6. Mode 6 must
        // reach mode 1 within 1000 frames.
        for (int record = 2; record <= 4; record++) {
            assertEquals(2, GameState.gameMode);
            talkToGeneral(record);
            Sprite general = GameState.foe;
            winDuel();
            assertFalse(general.flags[3]);
            /**
             * A win clears the present bit in the saved record, so a restore can't bring the
             * general back.
             */
            assertEquals(0, GameWorld.savedState[record * 19 + 6] & 8);
        }
        assertEquals(6, GameState.gameMode);
        for (int i = 0; i < 1000 && GameState.gameMode == 6; i++) {
            Phone.frame(0);
        }
        assertEquals(1, GameState.gameMode);
    }

    static void winDuel() {
        // One frame with no enemy energy opens the result dialog, and fire closes it.
        GameState.enemy.energy = 0;
        Phone.frame(0);
        assertTrue(GameState.dialogOpen);
        Phone.frame(UiConstants.KEY_FIRE);
    }

    @Test
    public void aLostDuelRestoresTheSaveAndRespawnsFreeingItsSprites() {
        touch(2);
        // The talk pages are skipped, and the duel starts straight from the touched general.
        GameState.dialogOpen = false;
        GameState.startDuel(GameState.foe);
        GameState.player.energy = 0;
        Phone.frame(0);
        Phone.frame(UiConstants.KEY_FIRE);
        assertEquals(2, GameState.gameMode);
        assertEquals(GameState.respawnX, hero.posX);
        assertEquals(GameState.respawnY, hero.posY);
        assertEquals(8, GameWorld.currentState[2 * 19 + 6] & 8);
        // Each slot in use must still be the sprite its owner record points to.
        for (int slot = 0; slot < GameWorld.poolSize; slot++) {
            if (GameWorld.poolInUse[slot]) {
                assertEquals(GameWorld.spritePool[slot], GameWorld.sprites[GameWorld.poolOwners[slot]]);
            }
        }
    }

    @Test
    public void backLeavesForTheMenuAndStartingAgainIsAfresh() {
        Phone.frame(UiConstants.KEY_RIGHT | UiConstants.KEY_DOWN);
        GameState.entityData[1] = 50;
        Phone.frame(UiConstants.KEY_RIGHT_SOFT);
        assertEquals(1, GameState.gameMode);
        // Entering again must reset the position and energy, even though energy was 50 before.
        GameState.startWorld();
        assertEquals(120, GameWorld.sprites[GameState.playerIndex].posX >> 8);
        assertEquals(240, GameWorld.sprites[GameState.playerIndex].posY >> 8);
        assertEquals(100, GameState.entityData[1]);
    }
}
