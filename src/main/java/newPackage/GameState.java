/*
 * Runs the whole game on one Canvas. A thread repaints about every 66 ms, and paint picks the
 * screen from gameMode: the logo, menu, intro, help, world, duel or ending. Key codes become bits
 * in keyPressed and keyHeld, and keyPressed is cleared after each paint, so a press counts for one
 * frame only. In the world the hero walks among GameWorld sprites; touching a general opens a
 * dialog and then startDuel, which resets the static board, unit table and two Player objects that
 * the duel methods here work on. endDuel returns to the world, or goes to the ending once no
 * general record with collision bit 3 set remains.
 */
package newPackage;

import fensavia.inter.Pay;
import graphics.GraphicsUtil;
import graphics.ImageStore;
import graphics.InputState;
import graphics.Prompt;
import graphics.TextPager;
import graphics.UiConstants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import peltevel.PayFactory;

/**
 * The game's Canvas: runs the frame loop and every screen (logo, menu, intro, help, the world,
 * the card duel and the ending), and holds the state Player and GameWorld share.
 */
public class GameState extends Canvas implements Runnable {

    /**
     * Card ids are line numbers in cards.txt: ids 0..57 carry five general stats, ids 67..76 a
     * weapon type, and ids 58..66 only a name and text.
     */
    static final int CARD_COUNT = 77;

    /**
     * updateMenu matches the chosen entry by its label text, so these labels must stay identical
     * to the strings it compares against.
     */
    static final String[] MENU = {"开始游戏", "游戏帮助", "激活正版", "退出游戏"};
    static final String[] MENU_FULL = {"开始游戏", "游戏帮助", "退出游戏"};

    static final String[] INTRO = {"天下大乱，群雄并起。", "诸侯各据一方，", "麾下名将如云。", "",
            "你奉命出征，", "一路之上，", "守关的敌将拦住去路。", "", "以兵法为牌，", "与敌将斗智斗勇，",
            "击败所有敌将，", "方能平定天下！"};

    static final String[] HELP = {"【大地图】", "方向键或2/4/6/8：行走", "碰到营寨：存档，并在此复活",
            "碰到敌将：对话后开战", "跌落地图下方：损失一成体力", "右软键：返回主菜单", "【对战】",
            "左右键或4/6：挑选手牌", "确定键、5或左软键：出牌", "上下键或2/8：选择出牌的路",
            "#键：查看卡牌说明", "0键：观察战场，任意键返回", "右软键：打开移动菜单",
            "移动：我方武将前进，结束回合", "【规则】", "武将、兵器、计策每回合各出一次",
            "武将前进遇敌即交战", "战力高者胜，相同则同归于尽", "普通兵器：同路武将战力+1",
            "专属兵器：克制对手时战力+2", "突破敌阵：敌方士气减少", "士气降为零的一方失败"};

    static final String ENDING = "敌将尽数败于你手，关隘皆已打通。天下诸侯闻风归附，四海重归太平。"
            + "你的名字将随这副兵法之牌流传后世。";

    // frame loop
    static boolean running, paused;
    static Thread thread;
    static int tick;
    /**
     * Screen selector read by paint: 0 logo, 1 menu, 2 world, 3 duel, 4 intro, 5 help, 6 ending.
     */
    static int gameMode;
    static Graphics gfx, canvasGraphics;
    /**
     * keyPressed collects the presses made since the last frame and is zeroed at the end of paint;
     * keyHeld keeps a bit set until that key is released.
     */
    static int keyPressed, keyHeld;
    static Random random = InputState.random;
    static boolean faded;
    static String note;
    /**
     * Counts down once per paint, so 30 frames show a note for about 2 s at 66 ms a frame.
     */
    static int noteFrames;

    static final int screenWidth = UiConstants.SCREEN_WIDTH, screenHeight = UiConstants.SCREEN_HEIGHT;
    static final int viewWidth = screenWidth, viewHeight = screenHeight;
    static final int centerX = 120, offsetX = 0;
    static boolean demoMode = false;
    static int focus = 0;

    // cards.txt
    static String[] cardNames = new String[CARD_COUNT];
    static String[] cardTexts = new String[CARD_COUNT];
    /**
     * Five bytes per card, starting at card*5: +0 is the base power used by power(), +1 the type a
     * weapon can counter, and +2 the morale lost by the other side when this general breaks
     * through in advance().
     */
    static byte[] generalStats = new byte[CARD_COUNT * 5];
    /**
     * Indexed by card id minus 67; type 0 is a generic weapon that gives +1 to any general.
     */
    static byte[] weaponTypes = new byte[10];

    // world
    static GameWorld world;
    static int[] mapCols, mapRows;
    static int tileW, tileH;
    /**
     * Nine ints per entity slot: +1 holds current stamina and +2 its maximum, which startWorld
     * sets to 100.
     */
    static int[] entityData;
    static int playerSlot = 0, playerIndex = 0, cameraTargetIndex = 0;
    /**
     * Kept in the same 1/256-pixel units as Sprite positions, so they can be copied straight back
     * into posX and posY.
     */
    static int respawnX, respawnY;
    static boolean cameraMoved, scrollChanged;
    static boolean dialogOpen;
    static Sprite foe;

    // duel
    static Player player, enemy;
    /**
     * Indexed [column][lane]. Columns 1..10 hold indices into units; columns 0 and 11 hold card
     * ids directly, read as weapons by power() and drawDuel. -1 means empty.
     */
    static byte[][] board = new byte[12][3];
    static final int unitStride = 6;
    /**
     * Records of unitStride bytes: side (0 marks a free slot, 1 player, 2 enemy), extra, card id,
     * column, lane, and speed in cells per advance.
     */
    static byte[] units;
    /**
     * One past the highest slot ever filled; removeUnit does not lower it, so it is not a count of
     * live units.
     */
    static int unitCount;
    // boardY is no multiple of 5: Player.moveCast flies a card 5 px a step to the out pile's y 10,
    // which it never reaches from a multiple of 5
    static final int boardX = 0, boardY = 62, cellWidth = 20, cellHeight = 80;
    static final int cursorOffsetX = 0, cursorOffsetY = 0;
    static byte maxEnergyPlayer = 20, maxEnergyEnemy = 20;
    static int maxGenerals = 1, maxWeapons = 1, maxTactics = 1;
    static int difficulty;
    static int waitFrames = 10;
    /**
     * The side now acting, 1 for the player and 2 for the enemy; updateDuel ends a turn when this
     * changes.
     */
    static byte initiative;
    static byte turnState;
    static int moveChoice;
    static boolean moveMenuOpen, moveConfirmed;
    static boolean animating, tacticShown, showDrain, showGain, showGainBoth;
    static byte currentTactic;
    static int effectSide, effectAmount, effectFrames;

    /**
     * Parses cards.txt once. Each line is split on '|'; field 0 is the name and the last field the
     * card text, whatever the field count.
     */
    public GameState() {
        setFullScreenMode(true);
        try {
            String[] lines = TextPager.splitByString(new String(readResource("/cards.txt"), "UTF-8"), "\n");
            for (int id = 0; id < CARD_COUNT; id++) {
                String[] fields = TextPager.splitByString(lines[id], "|");
                cardNames[id] = fields[0];
                cardTexts[id] = fields[fields.length - 1];
                // Fields 1..5 of a general line become its stats; for example "x|3|2|1|..." stores
                // power 3, type 2 and breakthrough damage 1.
                if (id < 58) {
                    for (int k = 0; k < 5; k++) {
                        generalStats[id * 5 + k] = (byte) Integer.parseInt(fields[k + 1]);
                    }
                } else if (id >= 67) {
                    weaponTypes[id - 67] = (byte) Integer.parseInt(fields[1]);
                }
            }
        } catch (Exception e) {
            // A bad or short file stops parsing here, and later cards keep null names and zero
            // stats.
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole resource in 512-byte chunks until readBytes returns 0 at the end of the
     * stream.
     */
    static byte[] readResource(String name) throws Exception {
        InputStream in = GameState.class.getResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        int n;
        while ((n = DataStream.readBytes(in, buf, 0, buf.length)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * The cast to short sign-extends, so bytes 0xFF,0xFE give -2 and 0x01,0x00 give 256.
     */
    static int readShort(byte[] data, int off) {
        return (short) (data[off] << 8 | data[off + 1] & 0xFF);
    }

    /**
     * Later calls only show the canvas again and clear paused; the payment start and the frame
     * thread happen once, while thread is still null.
     */
    void init() {
        Display.getDisplay(cMIDlet.instance).setCurrent(this);
        cMIDlet.currentDisplay = this;
        paused = false;
        if (thread == null) {
            PayFactory.getPay().gameStart(cMIDlet.instance, this);
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    protected void hideNotify() {
        paused = true;
    }

    static void shutdown() {
        running = false;
    }

    /**
     * Paints synchronously each frame through serviceRepaints, so paint and all game logic run in
     * step with this loop.
     */
    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            if (cMIDlet.exitRequested) {
                cMIDlet.instance.openPurchasePage();
            }
            // Targets 66 ms a frame (about 15 fps). When a frame overruns, it still sleeps 1 ms so
            // other threads get to run.
            long wait = 66 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Maps keys to bits: digits '0'..'9' give bits 0..9 ('5', code 53, gives 0x20), the negative
     * game and soft-key codes give bits 10..16, '*' gives bit 18 and '#' bit 19. Other keys give 0
     * and are ignored.
     */
    static int keyBit(int keyCode) {
        if (keyCode >= 48 && keyCode <= 57) {
            return 1 << keyCode - 48;
        }
        switch (keyCode) {
            case -1:
                return 0x400;
            case -2:
                return 0x800;
            case -3:
                return 0x1000;
            case -4:
                return 0x2000;
            case -5:
                return 0x4000;
            case -6:
                return 0x8000;
            case -7:
                return 0x10000;
            case 42:
                return 0x40000;
            case 35:
                return 0x80000;
        }
        return 0;
    }

    /**
     * Sets both masks; the press bit lives for one paint, while the held bit stays until
     * keyReleased clears it.
     */
    protected void keyPressed(int keyCode) {
        keyPressed |= keyBit(keyCode);
        keyHeld |= keyBit(keyCode);
    }

    protected void keyReleased(int keyCode) {
        keyHeld &= ~keyBit(keyCode);
    }

    static boolean pressed(int mask) {
        return (keyPressed & mask) != 0;
    }

    static void showNote(String text) {
        note = text;
        noteFrames = 30;
    }

    static void showMenu() {
        gameMode = 1;
        faded = false;
        TextPager.resetListCursor();
    }

    /**
     * Stores the frame's Graphics in gfx so that drawCard, drawFrame and the other static helpers
     * can draw without taking a parameter.
     */
    protected void paint(Graphics g) {
        gfx = canvasGraphics = DataStream.screenGraphics = g;
        tick++;
        g.setClip(0, 0, screenWidth, screenHeight);
        switch (gameMode) {
            case 0:
                // drawAnimFrame returns true when the logo animation is done, which switches to
                // the menu.
                if (GraphicsUtil.drawAnimFrame(g, ImageStore.get("logo.png"))) {
                    showMenu();
                }
                break;
            case 1:
                updateMenu(g);
                break;
            case 2:
                updateWorld(g);
                break;
            case 3:
                updateDuel(g);
                break;
            case 4:
                GraphicsUtil.fillScreen(g, 0);
                // The right soft key skips the intro by finishing the slide, so slideText reports
                // done and the world starts.
                if (pressed(UiConstants.KEY_RIGHT_SOFT)) {
                    TextPager.finishSlide();
                }
                if (TextPager.slideText(g, INTRO)) {
                    startWorld();
                }
                break;
            case 5:
                TextPager.drawMenuPage(g, HELP, centerX, 20, null, null);
                if (pressed(UiConstants.KEY_LEFT)) {
                    TextPager.prevMenuPage();
                } else if (pressed(UiConstants.KEY_RIGHT)) {
                    TextPager.nextMenuPage();
                } else if (pressed(UiConstants.KEY_RIGHT_SOFT)) {
                    TextPager.resetMenuPage();
                    showMenu();
                }
                break;
            case 6:
                GraphicsUtil.fillScreen(g, 0);
                TextPager.drawAnimatedText(g, ENDING, 20, 20, 200, 280, 0xFFFFFF, 1, 1);
                if (TextPager.isAnimationIdle()) {
                    TextPager.resetAnimation();
                    showMenu();
                }
                break;
        }
        // Any note is drawn on top of every screen until its frame count runs out.
        if (noteFrames > 0) {
            noteFrames--;
            TextPager.drawOutlinedText(g, note, -1, 40, 0xEDFFA4, 0x611700, 20);
        }
        // Clearing here means each press is seen by exactly one frame's logic.
        keyPressed = 0;
    }

    /**
     * Draws the menu and handles one key per frame. Up and down move the TextPager list cursor,
     * and fire or the left soft key acts on the chosen label.
     */
    static void updateMenu(Graphics g) {
        String[] items = cMIDlet.fullVersion ? MENU_FULL : MENU;
        GraphicsUtil.fillScreen(g, 0x2B1B0E);
        TextPager.drawListBox(g, items, null, null, 60, 110, 120, items.length);
        if (!faded) {
            // Fades in once after showMenu clears faded; after that the fade is skipped until the
            // menu is shown again.
            faded = GraphicsUtil.runFadeStep(g, false, 0);
        }
        if (pressed(UiConstants.KEY_UP)) {
            TextPager.pressUp();
        } else if (pressed(UiConstants.KEY_DOWN)) {
            TextPager.pressDown();
        } else if (pressed(UiConstants.KEY_FIRE | UiConstants.KEY_LEFT_SOFT)) {
            String item = items[TextPager.getListIndex()];
            if (item.equals("开始游戏")) {
                gameMode = 4;
            } else if (item.equals("游戏帮助")) {
                gameMode = 5;
            } else if (item.equals("激活正版")) {
                Pay pay = PayFactory.getPay();
                // Activation counts as success when the pay call succeeds or the payment object
                // reports an earlier payment; the list cursor is then reset because the menu loses
                // an entry.
                if (pay.pay(cMIDlet.instance, cMIDlet.currentDisplay, 1, "激活正版", 2) || pay.isPayed()) {
                    cMIDlet.fullVersion = true;
                    TextPager.resetListCursor();
                    showNote("已激活正版");
                } else {
                    showNote("未能激活，仍为试玩版");
                }
            } else {
                // Any other label is the exit entry; run() acts on this flag on its next frame.
                cMIDlet.exitRequested = true;
            }
        }
    }

    // ---------------------------------------------------------------- world

    static void startWorld() {
        // The sheet, level and tile settings load only on the first start; later starts reuse them
        // and only reset the world.
        if (world == null) {
            world = new GameWorld();
            try {
                SpriteSheet sheet = new SpriteSheet();
                InputStream in = GameState.class.getResourceAsStream("/sheet0.bin");
                sheet.load(in);
                in.close();
                GameWorld.layers = new SpriteSheet[]{sheet};
                byte[] level = readResource("/level.bin");
                world.loadLevel(level, level.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DataStream.sheetImage0 = ImageStore.get("sheet0.png");
            mapCols = new int[]{40};
            mapRows = new int[]{30};
            tileW = tileH = 16;
            entityData = new int[9];
            // Only the maximum is set here, at 100; the current value is filled from it below on
            // every start.
            entityData[playerSlot * 9 + 2] = 100;
            GameWorld.resetCameraBounds();
        }
        // Each start restores the level and refills stamina, and the hero's starting position
        // becomes the first respawn point.
        world.reset();
        world.refreshScene();
        entityData[playerSlot * 9 + 1] = entityData[playerSlot * 9 + 2];
        respawnX = GameWorld.sprites[playerIndex].posX;
        respawnY = GameWorld.sprites[playerIndex].posY;
        dialogOpen = false;
        gameMode = 2;
    }

    /**
     * Per frame: move and animate the sprites, draw the grass and grid, draw the sprites and HUD,
     * then handle one event in priority order: no stamina, the general's dialog, the return key,
     * then collisions.
     */
    static void updateWorld(Graphics g) {
        world.tickSprites();
        g.setColor(0x3C6E2F);
        g.fillRect(0, 0, viewWidth, viewHeight);
        g.setColor(0x4A7F3A);
        // Grid lines start at minus the camera offset modulo the tile size, so they scroll with
        // the map; camera x 35 with 16-px tiles puts the first line at -3.
        for (int x = -(GameWorld.cameraX % tileW); x < viewWidth; x += tileW) {
            g.drawLine(x, 0, x, viewHeight);
        }
        for (int y = -(GameWorld.cameraY % tileH); y < viewHeight; y += tileH) {
            g.drawLine(0, y, viewWidth, y);
        }
        world.renderSprites();
        TextPager.drawOutlinedText(g, "体力 " + entityData[playerSlot * 9 + 1] + "/" + entityData[playerSlot * 9 + 2], 4, 4, 0xFFFFFF, 0, 20);
        TextPager.drawFooter(g, null, "返回");

        // At zero or less stamina the run ends at the menu; a later start refills stamina in
        // startWorld.
        if (entityData[playerSlot * 9 + 1] <= 0) {
            showNote("体力耗尽，游戏结束");
            showMenu();
        } else if (dialogOpen) {
            drawFrame(10, 200, 220, 80, 10, 10);
            TextPager.drawRevealText(g, "吾乃" + cardNames[foe.params[0]] + "，奉命镇守此地。\n\f欲过此关，先胜过我手中之牌！",
                    0xFFFFFF, 20, 210, 200, 4 * UiConstants.LINE_HEIGHT);
            // The first fire shows the whole page at once; later presses turn the pages, and after
            // the last page the duel starts against foe.
            if (pressed(UiConstants.KEY_FIRE)) {
                if (!TextPager.isPageRevealed()) {
                    TextPager.revealAll();
                } else if (!TextPager.nextPage()) {
                    TextPager.resetPages(false);
                    dialogOpen = false;
                    startDuel(foe);
                }
            }
        } else if (pressed(UiConstants.KEY_RIGHT_SOFT)) {
            showMenu();
        } else {
            Sprite other = GameWorld.findCollision(GameWorld.sprites[playerIndex]);
            // Kind 1 is a camp. Comparing with the saved respawn point keeps the hero from saving
            // again on every frame while standing on the same camp.
            if (other != null && other.kind == 1 && (respawnX != other.posX || respawnY != other.posY)) {
                GameWorld.swapState(true);
                respawnX = other.posX;
                respawnY = other.posY;
                showNote("已存档");
            } else if (other != null && other.kind == 11) {
                foe = other;
                GameWorld.startShake(4, 2, 2);
                dialogOpen = true;
            }
        }
    }

    /**
     * Scans the saved level records, 19 bytes each, for a kind-11 general whose byte 6 still has
     * bit 3 set, the bit Sprite.saveState packs from flags[3].
     */
    static boolean enemiesLeft() {
        for (int off = 0; off < GameWorld.currentState.length; off += 19) {
            if (GameWorld.currentState[off] == 11 && (GameWorld.currentState[off + 6] & 8) != 0) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- duel

    static void startDuel(Sprite general) {
        // Both sides start with every card id as a slot, morale at its maximum, an empty board and
        // an empty 30-unit table, and the player moving first.
        foe = general;
        player = new Player((byte) 1, CARD_COUNT, (byte) 0);
        enemy = new Player((byte) 2, CARD_COUNT, (byte) 0);
        for (int card = 0; card < CARD_COUNT; card++) {
            player.addSlot((byte) card);
            enemy.addSlot((byte) card);
        }
        player.energy = maxEnergyPlayer;
        enemy.energy = maxEnergyEnemy;
        for (int x = 0; x < board.length; x++) {
            for (int lane = 0; lane < 3; lane++) {
                board[x][lane] = -1;
            }
        }
        units = new byte[30 * unitStride];
        unitCount = 0;
        // The general's mode byte from the level becomes the duel difficulty.
        difficulty = general.mode;
        animating = tacticShown = showDrain = showGain = showGainBoth = false;
        moveMenuOpen = moveConfirmed = Player.observing = dialogOpen = false;
        effectFrames = 0;
        initiative = 1;
        gameMode = 3;
        startTurn(player);
    }

    /**
     * When a side's slots are empty, the cards in its out pile go back into the slots before the
     * hand is refilled; a side with no cards at all keeps its hand as it is.
     */
    static void startTurn(Player side) {
        side.resetCounters();
        if (side.slotCount == 0) {
            for (int i = 0; i < side.outTiles.length; i++) {
                byte card = side.outTiles[i];
                if (card != -1) {
                    side.removeOutTile(card);
                    side.addSlot(card);
                }
            }
        }
        if (side.slotCount > 0) {
            side.refillHand();
        }
        // The tactic flags are shared by both sides and cleared for whoever now acts.
        Player.secondTacticUsed = Player.thirdTacticUsed = Player.cancelFlag = false;
        turnState = 0;
        if (side == player) {
            Prompt.setVisible(true);
        }
    }

    static boolean isTurnOf(int side) {
        return initiative == side;
    }

    /**
     * Per frame: draw the board, let the acting side update, then show any tactic card or morale
     * change for 15 frames (about 1 s). When initiative has changed, the side that just ended
     * moves its units and the other side's turn starts. Morale at zero opens the result box.
     */
    static void updateDuel(Graphics g) {
        drawDuel(g);
        if (dialogOpen) {
            drawFrame(40, 120, 160, 70, 10, 10);
            TextPager.drawOutlinedText(g, enemy.energy <= 0 ? "胜利" : "失败", -1, 132, 0xEDFFA4, 0x611700, 20);
            TextPager.drawOutlinedText(g, "按确定键返回", -1, 160, 0xFFFFFF, 0, 20);
            if (pressed(UiConstants.KEY_FIRE)) {
                endDuel();
            }
            return;
        }
        // Taken before the update, so it can be compared afterwards to tell whether this frame
        // ended the turn.
        byte side = initiative;
        if (Player.observing) {
            // Observe mode hides the hand logic; any key returns to it without being used as a
            // move.
            if (keyPressed != 0) {
                Player.observing = false;
            }
        } else {
            (isTurnOf(1) ? player : enemy).updateFrame();
        }
        if (tacticShown) {
            drawCard(currentTactic, centerX - 61, 60, true);
            if (++effectFrames >= 15) {
                effectFrames = 0;
                animating = tacticShown = false;
            }
        } else if (showDrain || showGain || showGainBoth) {
            String text = (showDrain ? "-" : "+") + effectAmount;
            int color = showDrain ? 0xFF4040 : 0x40FF40;
            if (showGainBoth || effectSide == 1) {
                TextPager.drawOutlinedText(g, text, 30, 40, color, 0, 20);
            }
            if (showGainBoth || effectSide == 2) {
                TextPager.drawOutlinedText(g, text, 200, 40, color, 0, 20);
            }
            if (++effectFrames >= 15) {
                effectFrames = 0;
                showDrain = showGain = showGainBoth = false;
            }
        }
        // A confirmed move from the move menu hands the turn to the enemy; the block below then
        // advances the player's units.
        if (moveConfirmed) {
            moveConfirmed = false;
            initiative = 2;
        }
        // The side that ended its turn is the one whose units advance, before the other side
        // draws.
        if (initiative != side) {
            moveUnits(side);
            startTurn(isTurnOf(1) ? player : enemy);
        }
        // Checked after the moves, so a breakthrough in this frame's advance ends the duel on the
        // same frame.
        if (player.energy <= 0 || enemy.energy <= 0) {
            player.recordDeadCount();
            Prompt.setVisible(false);
            dialogOpen = true;
        }
        if (Prompt.isVisible()) {
            TextPager.drawOutlinedText(g, "左右选牌 5出牌 #说明 0观察", -1, screenHeight - 2 * UiConstants.LINE_HEIGHT, 0xFFFFFF, 0, 20);
            TextPager.drawOutlinedText(g, "右软键：移动并结束回合", -1, screenHeight - UiConstants.LINE_HEIGHT, 0xFFFFFF, 0, 20);
        }
    }

    /**
     * Win: foe.flags[3] is cleared so the general no longer collides, and the world state is
     * stored as at a camp; with no general left the ending plays. Loss: the stored state is
     * restored and the hero goes back to the last camp.
     */
    static void endDuel() {
        dialogOpen = false;
        gameMode = 2;
        if (enemy.energy <= 0) {
            foe.flags[3] = false;
            GameWorld.swapState(true);
            if (!enemiesLeft()) {
                gameMode = 6;
            }
        } else {
            GameWorld.swapState(false);
            GameWorld.sprites[playerIndex].posX = respawnX;
            GameWorld.sprites[playerIndex].posY = respawnY;
        }
    }

    /**
     * Cells are 20×80 px, 12 columns by 3 lanes from y 62; each occupant is drawn at (+1, +19)
     * inside its cell, and enemy units get a red outline.
     */
    static void drawDuel(Graphics g) {
        GraphicsUtil.fillScreen(g, 0x1E2A3A);
        g.setColor(0x55677A);
        for (int x = 0; x < board.length; x++) {
            for (int lane = 0; lane < 3; lane++) {
                int cellX = boardX + x * cellWidth;
                int cellY = boardY + lane * cellHeight;
                g.drawRect(cellX, cellY, cellWidth - 1, cellHeight - 1);
                int value = board[x][lane];
                if (value == -1) {
                    continue;
                }
                // The edge columns hold weapon card ids, so they are drawn as cards directly; the
                // inner columns are looked up in units first.
                if (x == 0 || x == 11) {
                    drawCard(value, cellX + 1, cellY + 19, false);
                } else {
                    drawCard(units[value * unitStride + 2], cellX + 1, cellY + 19, false);
                    if (units[value * unitStride] == 2) {
                        g.setColor(0xE02020);
                        g.drawRect(cellX + 1, cellY + 19, cellWidth - 3, 41);
                    }
                }
                g.setColor(0x55677A);
            }
        }
        TextPager.drawOutlinedText(g, "我方 " + player.energy + "/" + maxEnergyPlayer, 4, 8, 0xFFFFFF, 0, 20);
        TextPager.drawOutlinedText(g, "敌方 " + enemy.energy + "/" + maxEnergyEnemy, 236, 8, 0xFFFFFF, 0, 24);
        TextPager.drawOutlinedText(g, isTurnOf(1) ? "我方回合" : "敌方回合", -1, 22, 0xEDFFA4, 0x611700, 20);
        drawOutPile(player, 73);
        drawOutPile(enemy, 165);
    }

    /**
     * Draws only the last filled entry of the out pile, which is the top card, at y 10.
     */
    static void drawOutPile(Player side, int x) {
        for (int i = side.outTiles.length - 1; i >= 0; i--) {
            if (side.outTiles[i] != -1) {
                drawCard(side.outTiles[i], x, 10, false);
                return;
            }
        }
    }

    // the column of a side's n-th cell from the front, n = 1..10
    static int column(int side, int n) {
        // Side 1 moves towards column 10, so its front cell (n = 1) is column 10; side 2's front
        // is column 1.
        return side == 1 ? 11 - n : n;
    }

    /**
     * Goes front to back, so leading units move first and leave room for those behind. Two player
     * units at columns 4 and 3 with speed 1 end at 5 and 4; back to front, the unit at 3 would
     * stop at its own unit and stay.
     */
    static void moveUnits(int side) {
        for (int n = 1; n <= 10; n++) {
            for (int lane = 0; lane < 3; lane++) {
                int i = board[column(side, n)][lane];
                if (i != -1 && units[i * unitStride] == side) {
                    advance(i);
                }
            }
        }
    }

    /**
     * Moves a unit up to speed cells. Stepping past column 10 or 1 breaks through: the opponent
     * loses the general's damage stat, the card goes to its owner's out pile, and the unit is
     * removed. Meeting any unit ends the move without entering the cell; against an enemy both
     * powers are compared, the lower dies, and on a tie both die.
     */
    static void advance(int i) {
        int o = i * unitStride;
        int side = units[o];
        for (int step = 0; step < units[o + 5]; step++) {
            int next = units[o + 3] + (side == 1 ? 1 : -1);
            if (next < 1 || next > 10) {
                (side == 1 ? enemy : player).decreaseEnergy(generalStats[units[o + 2] * 5 + 2]);
                (side == 1 ? player : enemy).addOutTile(units[o + 2]);
                removeUnit(i);
                return;
            }
            int other = board[next][units[o + 4]];
            if (other != -1) {
                if (units[other * unitStride] != side) {
                    int power = power(i, other);
                    int otherPower = power(other, i);
                    if (power <= otherPower) {
                        kill(i);
                    }
                    if (otherPower <= power) {
                        kill(other);
                    }
                }
                return;
            }
            moveTo(i, next);
        }
    }

    // s0, +1 with a generic weapon in the unit's lane, +2 with a weapon typed against the foe
    static int power(int i, int foeUnit) {
        int o = i * unitStride;
        int power = generalStats[units[o + 2] * 5];
        // The player's weapon for a lane sits in column 0 and the enemy's in column 11.
        int weapon = board[units[o] == 1 ? 0 : 11][units[o + 4]];
        if (weapon != -1) {
            int type = weaponTypes[weapon - 67];
            if (type == 0) {
                power += 1;
            } else if (type == generalStats[units[foeUnit * unitStride + 2] * 5 + 1]) {
                power += 2;
            }
        }
        return power;
    }

    /**
     * The owner gets the card back in its out pile, so startTurn can recycle it later.
     */
    static void kill(int i) {
        Player owner = units[i * unitStride] == 1 ? player : enemy;
        owner.markDead((byte) i);
        owner.addOutTile(units[i * unitStride + 2]);
        removeUnit(i);
    }

    static void moveTo(int i, int x) {
        int o = i * unitStride;
        board[units[o + 3]][units[o + 4]] = -1;
        board[x][units[o + 4]] = (byte) i;
        units[o + 3] = (byte) x;
    }

    /**
     * Takes the lowest free slot, the first one whose side byte is 0. With all 30 slots in use
     * nothing is placed and the board stays as it was.
     */
    static void placeUnit(Player owner, int card, int x, int y, int speed, int extra) {
        for (int i = 0; i < units.length / unitStride; i++) {
            int o = i * unitStride;
            if (units[o] == 0) {
                units[o] = owner.side;
                units[o + 1] = (byte) extra;
                units[o + 2] = (byte) card;
                units[o + 3] = (byte) x;
                units[o + 4] = (byte) y;
                units[o + 5] = (byte) speed;
                board[x][y] = (byte) i;
                if (i >= unitCount) {
                    unitCount = i + 1;
                }
                return;
            }
        }
    }

    /**
     * Zeroing the side byte frees the slot for placeUnit; the other bytes are left as they are.
     */
    static void removeUnit(int i) {
        int o = i * unitStride;
        board[units[o + 3]][units[o + 4]] = -1;
        units[o] = 0;
    }

    static boolean canCapture(int x, int y) {
        return board[x][y] != -1;
    }

    /**
     * Kind 0 finds the front unit of side in lane, 1 marks it as the caster's strike cell, 2 pushes
     * side's units in the lane one cell back where free, 3 takes one speed from each of them.
     * Returns the front unit, or -1.
     */
    static byte castTactic(int kind, int side, int lane) {
        int front = -1;
        // Scans from the front and stops at the first of side's units, ignoring units of the other
        // side in the lane.
        for (int n = 1; n <= 10 && front == -1; n++) {
            int i = board[column(side, n)][lane];
            if (i != -1 && units[i * unitStride] == side) {
                front = i;
            }
        }
        if (kind == 1) {
            Player caster = isTurnOf(1) ? player : enemy;
            caster.strikeColumn = (byte) (front == -1 ? -1 : units[front * unitStride + 3]);
            caster.strikeRow = (byte) (front == -1 ? -1 : lane);
        }
        // Kinds 2 and 3 run from the rear (n = 10) forward, so each rear unit steps back before
        // the one ahead tries to take the cell it left. A unit already in the rear column stays,
        // and speed never falls below 1.
        for (int n = 10; n >= 1 && kind >= 2; n--) {
            int x = column(side, n);
            int i = board[x][lane];
            if (i == -1 || units[i * unitStride] != side) {
                continue;
            }
            int back = x + (side == 1 ? -1 : 1);
            if (kind == 2 && back >= 1 && back <= 10 && board[back][lane] == -1) {
                moveTo(i, back);
            } else if (kind == 3 && units[i * unitStride + 5] > 1) {
                units[i * unitStride + 5]--;
            }
        }
        return (byte) front;
    }

    /**
     * Kills whatever of side's units stands in the cell, then clears the caster's strike cell
     * whether or not a unit was hit.
     */
    static void strikeAt(int col, int row, int side) {
        int i = board[col][row];
        if (i != -1 && units[i * unitStride] == side) {
            kill(i);
        }
        Player caster = isTurnOf(1) ? player : enemy;
        caster.strikeColumn = -1;
        caster.strikeRow = -1;
    }

    // ---------------------------------------------------------------- drawing helpers

    static void drawCard(int card, int x, int y, boolean big) {
        // The same card face is used for every card; only the name text differs.
        Image face = ImageStore.get(big ? "pai_da.png" : "pai_xiao.png");
        gfx.setClip(0, 0, screenWidth, screenHeight);
        gfx.drawImage(face, x, y, Graphics.TOP | Graphics.LEFT);
        gfx.setFont(UiConstants.DEFAULT_FONT);
        gfx.setColor(0x3A2410);
        String name = cardNames[card];
        if (big) {
            gfx.drawString(name, x + face.getWidth() / 2, y + 6, Graphics.TOP | Graphics.HCENTER);
        } else {
            // the name reads down the narrow card, one character a line
            for (int k = 0; k < name.length() && k < 3; k++) {
                // At most three characters, one every LINE_HEIGHT-1 pixels down the card, centred
                // on its width.
                gfx.drawChar(name.charAt(k), x + face.getWidth() / 2, y + 1 + k * (UiConstants.LINE_HEIGHT - 1),
                        Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    static void drawFrame(int x, int y, int w, int h, int arcW, int arcH) {
        gfx.setClip(0, 0, screenWidth, screenHeight);
        gfx.setColor(0x634324);
        gfx.fillRoundRect(x, y, w, h, arcW, arcH);
        gfx.setColor(0xF7D43D);
        gfx.drawRoundRect(x, y, w - 1, h - 1, arcW, arcH);
    }

    // wraps text to the card's width and centres each line in width
    static void drawWrappedText(String text, int width, int y, int gap, int color) {
        // Lines are wrapped at width minus 100 and centred on width/2, spaced LINE_HEIGHT+gap
        // apart.
        String[] lines = TextPager.wrapText(text, UiConstants.DEFAULT_FONT, width - 100);
        gfx.setFont(UiConstants.DEFAULT_FONT);
        gfx.setColor(color);
        for (int i = 0; i < lines.length; i++) {
            gfx.drawString(lines[i], width / 2, y + i * (UiConstants.LINE_HEIGHT + gap), Graphics.TOP | Graphics.HCENTER);
        }
    }

    static void drawMenuBox(int lines) {
        // Four lines give 4*(LINE_HEIGHT+4)+8 pixels of height, centred vertically in a 140-px
        // frame at x 50.
        int h = lines * (UiConstants.LINE_HEIGHT + 4) + 8;
        drawFrame(50, screenHeight / 2 - h / 2, 140, h, 10, 10);
    }

    // the move box's lines, inside drawMenuBox(4)
    static void drawMoveMenu() {
        // Starts two line-steps above the screen centre, about the top of drawMenuBox(4); the
        // buttons sit three steps lower, with moveChoice 0 (confirm) or 1 (cancel) drawn
        // highlighted.
        int y = screenHeight / 2 - 2 * (UiConstants.LINE_HEIGHT + 4);
        TextPager.drawOutlinedText(gfx, "移动", -1, y, 0xEDFFA4, 0x611700, 20);
        TextPager.drawOutlinedText(gfx, "全军前进，结束回合", -1, y + UiConstants.LINE_HEIGHT + 4, 0xFFFFFF, 0, 20);
        y += 3 * (UiConstants.LINE_HEIGHT + 4);
        TextPager.drawOutlinedText(gfx, "确定", 80, y, moveChoice == 0 ? 0xEDFFA4 : 0x8C8C8C, 0x611700, 20);
        TextPager.drawOutlinedText(gfx, "取消", 136, y, moveChoice == 1 ? 0xEDFFA4 : 0x8C8C8C, 0x611700, 20);
    }

    // draws n/max from digit and slash images, right-aligned at x
    static void drawCount(String digitsName, String slashName, int n, int max, int x, int y) {
        Image digits = ImageStore.get(digitsName);
        Image slash = ImageStore.get(slashName);
        // The digit image is a strip of ten equal glyphs, so each digit is a tenth of its width.
        int w = digits.getWidth() / 10;
        GraphicsUtil.drawDigits(gfx, digits, max, x, y, w, digits.getHeight(), 1);
        // Moves left past max and the slash; with max 20, 8-px digits and a 6-px slash, x drops by
        // 2*8+6 = 22 before the slash and then n are drawn.
        x -= String.valueOf(max).length() * w + slash.getWidth();
        GraphicsUtil.drawImageAt(gfx, slash, x, y);
        GraphicsUtil.drawDigits(gfx, digits, n, x, y, w, digits.getHeight(), 1);
    }
}
