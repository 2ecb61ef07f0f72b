/*
 * Drives the card duel through keys and direct GameState calls, then checks the board, hands,
 * energies and screen pixels. Each test first calls duel, which boots the game with Phone.game,
 * starts a duel against a Sprite whose mode sets the difficulty, and keeps both sides in the
 * static me and foe. hand and unit then seed cards and units before any key is sent. A board cell
 * holds a unit index or -1, but columns 0 and 11 hold weapon card numbers. units is a flat array
 * read in steps of unitStride, and offset 2 of each unit holds its card. play, endTurn and
 * enemyTurn run frames until turnState or the turn owner settles.
 */
package newPackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import graphics.InputState;
import graphics.UiConstants;

import org.junit.Test;

/** The card duel, played through Player's keys as the player plays it. */
public class DuelTest {

    /**
     * These are card numbers for two generals and three unit kinds. Other cards, such as weapon 67
     * and tactics 58 to 66, are written as bare numbers.
     */
    static final int GUAN_YU = 13, LIU_BEI = 12, SOLDIER = 0, HEAVY = 1, RIDER = 2;

    /**
     * duel sets these, so helpers that take no side act on the current duel's player.
     */
    static Player me, foe;

    /**
     * The difficulty goes into the general's mode field. Levels 0 and 1 give different enemy play
     * in theEnemyPlaysItsTurnAtBothLevels.
     */
    static void duel(int difficulty) throws Exception {
        Phone.game();
        Sprite general = new Sprite();
        general.mode = difficulty;
        GameState.startDuel(general);
        me = GameState.player;
        foe = GameState.enemy;
    }

    /**
     * Overwrites the five hand slots, filling unused ones with -1, and resets the count and cursor
     * so the first card is selected. With no arguments the hand is empty.
     */
    static void hand(int... cards) {
        for (int i = 0; i < 5; i++) {
            me.hand[i] = (byte) (i < cards.length ? cards[i] : -1);
        }
        me.handCount = cards.length;
        me.targetIndex = 0;
    }

    /**
     * Returns the new unit's index by reading the cell it landed in, so a test can find the same
     * unit after it moves.
     */
    static int unit(Player side, int card, int x, int lane, int speed) {
        GameState.placeUnit(side, card, x, lane, speed, 0);
        return GameState.board[x][lane];
    }

    /**
     * Returns the card in a cell by reading offset 2 of the unit in that cell, or -1 when the cell
     * is empty.
     */
    static int at(int x, int lane) {
        int i = GameState.board[x][lane];
        return i == -1 ? -1 : GameState.units[i * GameState.unitStride + 2];
    }

    // plays the first card of the hand into a lane, then lets the frames run back to the hand view
    static void play(int lane) {
        // Fire picks the selected card, each Down moves the lane cursor on from lane 0, and a
        // second Fire places the card.
        Phone.frame(UiConstants.KEY_FIRE);
        for (int i = 0; i < lane; i++) {
            Phone.frame(UiConstants.KEY_DOWN);
        }
        Phone.frame(UiConstants.KEY_FIRE);
        // Animations take many frames. The cap of 100 stops a stuck turn from hanging the test,
        // which then fails on its turnState assertion.
        for (int i = 0; i < 100 && GameState.turnState != 0; i++) {
            Phone.frame(0);
        }
    }

    static void endTurn() {
        // Right soft opens the move box, and Fire takes choice 0, which marches and ends the turn,
        // as theMoveBoxMarchesThePlayersUnitsAndHandsOver shows.
        Phone.frame(UiConstants.KEY_RIGHT_SOFT);
        Phone.frame(UiConstants.KEY_FIRE);
    }

    /**
     * Masks off alpha, so the expected colours are written as 0xRRGGBB.
     */
    static int pixel(int x, int y) {
        int[] argb = new int[1];
        Phone.image.getRGB(argb, 0, 1, x, y, 1, 1);
        return argb[0] & 0xFFFFFF;
    }

    @Test
    public void browsingTheHandShowsEachCardItsStatsAndItsText() throws Exception {
        duel(0);
        hand(GUAN_YU, 67, 58);
        Phone.frame(0);
        assertEquals(0x2F6FD8, pixel(58, 174));  // category icon
        assertEquals(0xF7D43D, pixel(106, 174)); // second speed pip
        assertEquals(0xFFFFFF, pixel(93, 202));  // power digit
        assertEquals(0xC04040, pixel(187, 239)); // skill icon
        assertEquals(0xFFFFFF, pixel(219, 26));  // the n/5 count
        // The cursor wraps: from index 1, one Left gives 0 and a second Left gives 2, the last of
        // the three cards.
        Phone.frame(UiConstants.KEY_RIGHT);
        assertEquals(1, me.targetIndex);
        Phone.frame(UiConstants.KEY_LEFT);
        Phone.frame(UiConstants.KEY_LEFT);
        assertEquals(2, me.targetIndex);
        // Pound turns on the card text, which appears after the next frame.
        Phone.frame(UiConstants.KEY_POUND);
        Phone.frame(0);
        assertTrue(me.showingText);
        assertEquals(0xD8C8A0, pixel(45, 50)); // the card's back, under its text
    }

    @Test
    public void aGeneralGoesToTheChosenLaneOnceATurn() throws Exception {
        duel(0);
        hand(GUAN_YU, LIU_BEI);
        // Playing removes the card and shifts the rest down, so LIU_BEI reaches slot 0. The
        // general enters at column 1 of the chosen lane.
        play(2);
        assertEquals(GUAN_YU, at(1, 2));
        assertEquals(2, GameState.units[GameState.board[1][2] * GameState.unitStride + 5]);
        assertEquals(LIU_BEI, me.hand[0]);
        // A second Fire in the same turn sets limitReached instead of opening the lane choice, so
        // turnState stays 0.
        Phone.frame(UiConstants.KEY_FIRE);
        assertTrue(me.limitReached); // 本回合只能出一次
        assertEquals(0, GameState.turnState);
    }

    @Test
    public void anOccupiedEntryCellRefusesTheGeneral() throws Exception {
        duel(0);
        unit(me, SOLDIER, 1, 0, 1);
        hand(GUAN_YU);
        // The entry cell at column 1 of lane 0 is taken, so the play is refused: turnState stays 1
        // and the card stays in the hand.
        Phone.frame(UiConstants.KEY_FIRE);
        Phone.frame(UiConstants.KEY_FIRE);
        assertEquals(1, GameState.turnState);
        assertEquals(SOLDIER, at(1, 0));
        assertEquals(GUAN_YU, me.hand[0]);
    }

    @Test
    public void aWeaponArmsItsLane() throws Exception {
        duel(0);
        hand(67);
        play(1);
        // A weapon goes into column 0 of the lane as its card number, not as a unit index.
        assertEquals(67, GameState.board[0][1]);
        assertEquals(1, me.playedWeapon);
    }

    @Test
    public void eachTacticActsAndEndsBackInTheHandWithTheCardGone() throws Exception {
        // Each tactic starts from a fresh duel with the same board: a foe HEAVY at 5 and a RIDER
        // at 6 in lane 2, the player's SOLDIER at 3, and player energy 10.
        for (int tactic = 58; tactic <= 66; tactic++) {
            duel(0);
            me.energy = 10;
            int front = unit(foe, HEAVY, 5, 2, 2);  // lane 2: the longest flight to an out pile
            int back = unit(foe, RIDER, 6, 2, 1);
            unit(me, SOLDIER, 3, 2, 1);
            hand(tactic, SOLDIER);
            play(2);
            assertEquals("tactic " + tactic, 0, GameState.turnState);
            assertEquals("tactic " + tactic, SOLDIER, me.hand[0]);
            // Expected effects: 62 and 64 remove the front foe unit, and 64 also sends it to the
            // foe's out pile. 63 pushes both foe units back one column. 65 sets offset 5 of both
            // to 1. 66 sends the player's own soldier to its out pile.
            switch (tactic) {
                case 58:
                    assertEquals(15, foe.energy);
                    break;
                case 59:
                    assertEquals(15, me.energy);
                    break;
                case 60:
                    assertEquals(20, me.energy);
                    break;
                case 61:
                    assertEquals(15, me.energy);
                    assertEquals(20, foe.energy);
                    break;
                case 62:
                    assertEquals(-1, at(5, 2));
                    assertEquals(RIDER, at(6, 2));
                    break;
                case 63:
                    assertEquals(front, GameState.board[6][2]);
                    assertEquals(back, GameState.board[7][2]);
                    break;
                case 64:
                    assertEquals(-1, at(5, 2));
                    assertEquals(HEAVY, foe.outTiles[0]);
                    break;
                case 65:
                    assertEquals(1, GameState.units[front * GameState.unitStride + 5]);
                    assertEquals(1, GameState.units[back * GameState.unitStride + 5]);
                    break;
                case 66:
                    assertEquals(-1, at(3, 2));
                    assertEquals(SOLDIER, me.outTiles[1]);
                    break;
            }
        }
    }

    @Test
    public void aTacticWithNoTargetEndsCleanly() throws Exception {
        // These three tactics removed a unit in the previous test. Here the board is empty, and
        // each must still reach turnState 0, drop the card and stop animating.
        int[] tactics = {62, 64, 66};
        for (int k = 0; k < tactics.length; k++) {
            duel(0);
            hand(tactics[k], SOLDIER);
            play(1);
            assertEquals(0, GameState.turnState);
            assertEquals(SOLDIER, me.hand[0]);
            assertFalse(GameState.animating);
        }
    }

    @Test
    public void zeroObservesTheBoardUntilAnyKey() throws Exception {
        duel(0);
        // Key 0 turns on observing. An empty frame keeps it on, and a real key, here Up, turns it
        // off.
        Phone.frame(UiConstants.KEY_0);
        assertTrue(Player.observing);
        Phone.frame(0);
        assertTrue(Player.observing);
        Phone.frame(UiConstants.KEY_UP);
        assertFalse(Player.observing);
    }

    @Test
    public void theMoveBoxMarchesThePlayersUnitsAndHandsOver() throws Exception {
        duel(0);
        int mine = unit(me, GUAN_YU, 1, 0, 2);
        Phone.frame(UiConstants.KEY_RIGHT_SOFT);
        assertTrue(GameState.moveMenuOpen);
        // Choice 1 cancels and leaves it player 1's turn. endTurn then takes choice 0, so the
        // general marches from column 1 by its speed of 2 to column 3.
        Phone.frame(UiConstants.KEY_RIGHT);
        assertEquals(1, GameState.moveChoice);
        Phone.frame(UiConstants.KEY_FIRE); // 取消
        assertEquals(0, GameState.turnState);
        assertTrue(GameState.isTurnOf(1));
        endTurn();
        assertTrue(GameState.isTurnOf(2));
        assertEquals(mine, GameState.board[3][0]);
    }

    @Test
    public void marchingStepsStopsFightsAndBreaksThrough() throws Exception {
        duel(0);
        // In lane 0, the speed 3 soldier at 2 stops at 4, behind its own soldier. In lane 1, the
        // general fights the foe at 2 and stays. In lane 2, the weapons make it 4 against 5, so
        // the player's HEAVY falls.
        int blocked = unit(me, SOLDIER, 2, 0, 3);
        unit(me, SOLDIER, 4, 0, 1);
        int winner = unit(me, GUAN_YU, 1, 1, 2);
        unit(foe, LIU_BEI, 2, 1, 1);
        unit(me, HEAVY, 5, 2, 1);       // 3 + 1 for the generic weapon
        unit(foe, HEAVY, 6, 2, 1);      // 3 + 2 for the weapon typed against 甲
        GameState.board[0][2] = 67;
        GameState.board[11][2] = 69;
        // A general at column 10 breaks through. Its damage 3 takes the foe from 20 to 17, and it
        // goes to the out pile.
        unit(me, GUAN_YU, 10, 0, 2);
        GameState.moveUnits(1);
        assertEquals(blocked, GameState.board[4][0]); // up to its own unit
        assertEquals(winner, GameState.board[1][1]);  // fought and stopped
        assertEquals(-1, at(2, 1));
        assertEquals(LIU_BEI, foe.outTiles[0]);
        assertEquals(-1, at(5, 2));
        assertEquals(HEAVY, at(6, 2));
        assertEquals(HEAVY, me.outTiles[1]);
        assertEquals(-1, GameState.board[10][0]);      // broke through: 关羽's damage 3
        assertEquals(17, foe.energy);
        assertEquals(GUAN_YU, me.outTiles[0]);

        unit(foe, SOLDIER, 7, 1, 1);
        unit(me, SOLDIER, 6, 1, 1);
        // With lane 1's weapon cleared, the two soldiers have equal power. moveUnits(2) moves the
        // enemy side into the player's soldier.
        GameState.board[0][1] = -1;
        GameState.moveUnits(2);                        // equal power: both fall
        assertEquals(-1, at(7, 1));
        assertEquals(-1, at(6, 1));
    }

    @Test
    public void anEmptyDeckIsRefilledFromTheOutPile() throws Exception {
        duel(0);
        // Empties the draw slots and the hand, so the only cards left are the two on the out pile.
        // startTurn must move both back and draw them, in either order.
        for (int i = 0; i < me.slots.length; i++) {
            me.slots[i] = -1;
        }
        me.slotCount = 0;
        hand();
        me.addOutTile((byte) GUAN_YU);
        me.addOutTile((byte) 67);
        GameState.startTurn(me);
        assertEquals(-1, me.outTiles[0]);
        assertTrue(me.hand[0] == GUAN_YU || me.hand[0] == 67);
        assertTrue(me.hand[1] == GUAN_YU || me.hand[1] == 67);
    }

    @Test
    public void theEnemyPlaysItsTurnAtBothLevels() throws Exception {
        for (int level = 0; level <= 1; level++) {
            // Seeding the shared random for each level makes the enemy's choices repeatable.
            InputState.random.setSeed(level);
            duel(level);
            int mine = unit(me, GUAN_YU, 3, 2, 1);
            // The enemy hand is LIU_BEI, the weapon 67, tactic 58, SOLDIER and tactic 60. At level
            // 1 the enemy arms lane 2 with 67 at column 11 and plays 58, taking the player from 20
            // to 15.
            enemyTurn(LIU_BEI, 67, 58, SOLDIER, 60);
            if (level == 0) {
                assertEquals(LIU_BEI, at(9, 0));       // first free lane, then one step
                assertEquals(-1, GameState.board[11][0]);
                assertEquals(20, me.energy);
            } else {
                assertEquals(LIU_BEI, at(9, 2));       // the lane of the player's unit
                assertEquals(67, GameState.board[11][2]);
                assertEquals(15, me.energy);             // 58 drained the player
            }
            // In both levels, ending the turn marched the player's general from 3 to 4.
            assertEquals(mine, GameState.board[4][2]);
        }
        duel(0);
        enemyTurn(67, 58, 60, 68, 59);                 // the easy enemy holds no general
        assertEquals(0, GameState.unitCount);
        duel(0);
        enemyTurn(67, 58, 60, 68, -1);                 // nor with an empty slot, the deck run out
        assertEquals(0, GameState.unitCount);
    }

    // the enemy's turn with this hand, run until the turn comes back
    static void enemyTurn(int... cards) {
        // endTurn hands over first, then the enemy hand is overwritten before any frame runs,
        // which replaces whatever the enemy drew. Up to 500 frames let its turn finish.
        endTurn();
        for (int i = 0; i < 5; i++) {
            foe.hand[i] = (byte) cards[i];
        }
        for (int i = 0; i < 500 && GameState.isTurnOf(2); i++) {
            Phone.frame(0);
        }
        assertTrue(GameState.isTurnOf(1));
    }

    /**
     * The timeout fails the test rather than hanging. With column 10 full in every lane the enemy
     * places no general, but its lane 0 HEAVY still steps to 9.
     */
    @Test(timeout = 10000)
    public void anEnemyWithAFullEntryColumnPlaysNoGeneralAndHandsBack() throws Exception {
        duel(0);
        for (int lane = 0; lane < 3; lane++) {
            unit(foe, HEAVY, 10, lane, 1);
        }
        enemyTurn(LIU_BEI, 67, 58, SOLDIER, 60);
        assertEquals(HEAVY, at(9, 0));
        assertEquals(3, GameState.unitCount);
    }

    @Test
    public void energyAtZeroEndsTheDuelAndFireReturnsToTheWorld() throws Exception {
        // The duel starts from the world, with world sprite 3 as the opponent. The general at
        // column 10 breaks through on endTurn, which takes the foe from 3 to 0 and opens the
        // closing dialog. Fire then sets gameMode 2, the world.
        Phone.game();
        GameState.startWorld();
        GameState.startDuel(GameWorld.sprites[3]);
        me = GameState.player;
        foe = GameState.enemy;
        foe.energy = 3;
        unit(me, GUAN_YU, 10, 1, 1);
        endTurn();
        assertEquals(0, foe.energy);
        assertTrue(GameState.dialogOpen);
        Phone.frame(UiConstants.KEY_FIRE);
        assertEquals(2, GameState.gameMode);
    }
}
