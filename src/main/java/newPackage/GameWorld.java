/*
 * Runs a level's sprite world. The level bytes hold one 19-byte record per sprite, and three
 * copies are kept: currentState is the live copy, initialState is used for restarts and savedState
 * is used for checkpoints. Records 0 and 1 and a few type codes get permanent sprites when the
 * level loads. Other records get a sprite from a shared fixed pool once their box comes into
 * camera view, and that slot is freed on removal or restore. loadLevel must run before
 * refreshScene, tickSprites or renderSprites, and every tick ends by easing the camera toward a
 * target sprite.
 */
package newPackage;

public class GameWorld {
  /**
   * Because the pool arrays are static, each new instance rebuilds the shared pool with fresh
   * sprites, marks every slot free and sets every owner to -1.
   */
  public GameWorld() {
    for (int i = 0; i < poolSize; i++) {
      spritePool[i] = new Sprite();
      poolOwners[i] = -1;
      poolInUse[i] = false;
    }
  }

  /**
   * Sprites made here always come from the pool, and the sprite loads its fields from its own
   * record in currentState. If all poolSize slots are taken it returns null and leaves the table
   * entry empty, so tickSprites tries again on a later tick while the record stays in view.
   */
  static Sprite createSprite(int type) {
    Sprite sprite = acquirePooledSprite(type);
    if (sprite == null) {
      return null;
    }
    sprites[type] = sprite;
    sprite.loadFromBytes(currentState, spriteOffsets[type]);

    return sprite;
  }

  /**
   * The first free slot wins. The owner is stored as the record index so that releasePoolSlot can
   * find the slot later. The short cast holds indexes only up to 32767.
   */
  static Sprite acquirePooledSprite(int type) {
    int i = 0;
    while (true) {
      if (i < poolSize) {
        if (!poolInUse[i]) {
          poolOwners[i] = (short) type;
          poolInUse[i] = true;
          spritePool[i].reset();

          return spritePool[i];
        }

        i++;

        continue;
      }

      // No free slots; leave caller with null and let it decide.

      return null;
    }
  }

  /**
   * Sprites 0 and 1 and those flagged resident in loadLevel are kept. Other sprites lose their
   * table entry and every pool slot is marked free, but the pool's Sprite objects stay allocated.
   */
  public void reset() {
    int i;

    if (layers != null) {
      for (i = 0; i < layers.length; i++) {
        layers[i].image = null;
      }
    }

    if (sprites != null) {
      for (i = 0; i < spriteCount; i++) {
        if ((sprites[i] != null) && (i > 1) && (sprites[i].resident == 0)) {
          sprites[i] = null;
        }
      }
    }

    for (i = 0; i < poolSize; i++) {
      poolOwners[i] = -1;
      poolInUse[i] = false;
    }
  }

  /**
   * Restarts the level at the current camera position. All state is reloaded from initialState,
   * existing sprites are reloaded from their records, every record now in view is given a sprite,
   * and the camera snaps to the player.
   */
  public void refreshScene() {
    int i;

    for (i = 0; i < layers.length; i++) {
      layers[i].selectImage();
    }

    dummySprite.reset();
    sprites[0].reset();
    System.arraycopy(initialState, 0, currentState, 0, initialState.length);
    // Overwriting savedState too means a later swapState(false) goes back to the level start and
    // not to an older checkpoint.
    System.arraycopy(initialState, 0, savedState, 0, initialState.length);

    for (i = 0; i < spriteCount; i++) {
      Sprite sprite = sprites[i];

      if (sprite != null) {
        sprite.loadFromBytes(currentState, spriteOffsets[i]);
      }
    }

    for (i = 0; i < spriteCount; i++) {
      if (isInView(cameraX, cameraY, i) && (sprites[i] == null)) {
        createSprite(i);
      }
    }

    moveCameraTo(true, sprites[GameState.playerIndex]);
  }

  /**
   * Record count is levelLen / 19, and trailing bytes are dropped. For example, 400 bytes give 21
   * records and 1 ignored byte. The method always returns 0.
   */
  public int loadLevel(byte[] levelBytes, int levelLen) {
    int offset = 0;

    initialState = new byte[levelLen];
    savedState = new byte[levelLen];
    currentState = new byte[levelLen];
    System.arraycopy(levelBytes, 0, currentState, 0, levelLen);
    System.arraycopy(currentState, 0, initialState, 0, levelLen);
    // Level data holds one 19-byte record per sprite.
    spriteCount = levelLen / 19;
    spriteOffsets = new int[spriteCount];
    spriteBounds = new int[spriteCount][];
    sprites = new Sprite[spriteCount];
    spriteTypes = new int[spriteCount];
    typeIndex = 0;

    // offset grows by 19 in the loop header while i grows at the end of the body, so inside the
    // body offset always equals i * 19, matching the currentState[i * 19] reads.
    for (int i = 0; i < spriteCount; offset += 19) {
      spriteOffsets[i] = offset;

      // These sprites are created at once and never taken from the pool. The listed type codes are
      // also marked resident, so reset and swapState keep them.
      if (i <= 1) {
        sprites[i] = new Sprite();
      } else if ((currentState[(i * 19)] == 7) || (currentState[(i * 19)] == 25) || (currentState[(i * 19)] == 1) ||
          (currentState[(i * 19)] == 23) || (currentState[(i * 19)] == 30)) {
        sprites[i] = new Sprite();
        sprites[i].resident = 1;
      }

      // The activation box is the record's position (shorts at byte 7 and 9) widened by 150 on
      // every side. For example, x 400 and y 100 give [250, -50, 550, 250].
      spriteBounds[i] = new int[4];
      spriteBounds[i][0] = (GameState.readShort(currentState, offset + 7) - 150);
      spriteBounds[i][1] = (GameState.readShort(currentState, offset + 9) - 150);
      spriteBounds[i][2] = (GameState.readShort(currentState, offset + 7) + 150);
      spriteBounds[i][3] = (GameState.readShort(currentState, offset + 9) + 150);
      spriteTypes[typeIndex] = currentState[offset];
      typeIndex++;
      i++;
    }

    return 0;
  }

  /**
   * Draws visible sprites (flags[3]) from the highest index down. The listed kind and mode pairs
   * are held back in temp and drawn afterwards in the same order, so they end up on top of the
   * rest.
   */
  public void renderSprites() {
    int[] temp = new int[spriteCount];
    int index = 0;
    int i = spriteCount - 1;

    while (true) {
      if (i >= 0) {
        Sprite sprite = sprites[i];

        if ((sprite == null) || !sprite.flags[3]) {
          i--;

          continue;
        }

        if (((sprites[i].kind == 15) && (sprites[i].mode == 1)) || (sprites[i].kind == 11) ||
            ((sprites[i].kind == 18) && (sprites[i].mode == 1)) || (sprites[i].kind == 12) ||
            (sprites[i].kind == 13) || (sprites[i].kind == 14) || (sprites[i].kind == 31)) {
          temp[index] = i;
          index++;
        } else {
          sprite.render(cameraX, cameraY);
        }

        i--;

        continue;
      }

      break;
    }

    // i runs from 1 to index and reads temp[i - 1], which covers exactly the held-back entries.
    for (i = 1; i <= index; i++) {
      Sprite sprite = sprites[temp[i - 1]];

      if ((sprite != null) && sprite.flags[3]) {
        sprite.render(cameraX, cameraY);
      }
    }

    // Sets the clip back to the whole view after the sprites have drawn.
    GameState.canvasGraphics.setClip(0, 0, GameState.viewWidth, GameState.viewHeight);
  }

  /**
   * Tests whether the view rectangle at (x, y) overlaps the record's box, and record 28 always
   * counts as in view. For example, box [250, -50, 550, 250] with camera x 500 overlaps, because
   * 500 <= 550 and 500 + viewWidth >= 250.
   */
  public boolean isInView(int x, int y, int index) {
    if (index == 28) {
      return true;
    } else if ((x <= spriteBounds[index][2]) && (y <= spriteBounds[index][3]) &&
        ((x + GameState.viewWidth) >= spriteBounds[index][0]) && (y + GameState.viewHeight >= spriteBounds[index][1])) {
      return true;
    }

    return false;
  }

  /**
   * Searches from the highest index and returns the first visible sprite, other than the argument,
   * that is of a collidable kind and that collidesWith reports as touching. Kinds 0-2, 11, 13, 15,
   * 18 and 31 are always checked, and kinds 12 and 14 only when params[1] is 0. Returns null when
   * nothing matches.
   */
  static Sprite findCollision(Sprite sprite) {
    for (int i = spriteCount - 1; i >= 0; i--) {
      Sprite other = sprites[i];

      if ((other != null) && other.flags[3] && (other != sprite) &&
          ((other.kind <= 2) || ((other.kind == 12) && (other.params[1] == 0)) || (other.kind == 18) ||
              (other.kind == 15) || ((other.kind == 14) && (other.params[1] == 0)) || (other.kind == 13) ||
              (other.kind == 11) || (other.kind == 31)) && sprite.collidesWith(other)) {
        return other;
      }
    }

    return null;
  }

  /**
   * Every existing sprite ticks, including those now off screen. Only missing sprites depend on
   * the view, and a full pool just skips that record for this tick.
   */
  public void tickSprites() {
    for (int i = spriteCount - 1; i >= 0; i--) {
      Sprite sprite = sprites[i];

      if (isInView(cameraX, cameraY, i) && (sprite == null)) {
        sprite = createSprite(i);
      }

      if (sprite != null) {
        sprite.tick(cameraX, cameraY);
      }
    }

    moveCameraTo(false, sprites[GameState.cameraTargetIndex]);
  }

  /**
   * Returns true when no record's first byte equals type.
   */
  public static boolean isTypeFree(int type) {
    for (int i = 0; i < spriteCount; i++) {
      if (spriteTypes[i] == type) {
        return false;
      }
    }

    return true;
  }

  public void removeSprite(int index) {
    sprites[index] = null;
    releasePoolSlot(index);
  }

  /**
   * Frees the first slot whose owner is index and resets its sprite. poolOwners keeps the old
   * index until the slot is handed out again.
   */
  static void releasePoolSlot(int index) {
    for (int i = 0; i < poolSize; i++) {
      if (poolOwners[i] == index) {
        poolInUse[i] = false;
        spritePool[i].reset();

        return;
      }
    }
  }

  /**
   * While the gap is larger than the target's speed, the gap is replaced by a banded step, plus
   * the velocity when it points the same way; otherwise the whole gap is returned. For example,
   * delta 20 and velocity 3 give 17 after subtracting, then band 4, plus 3 = 7. Delta 2 and
   * velocity 0 give 1.
   */
  private static int computeScrollStep(int delta, int velocity) {
    if (Math.abs(delta) > Math.abs(velocity)) {
      // The velocity is taken off only when it has the same sign as delta.
      if ((velocity != 0) && (delta / velocity > 0)) {
        delta -= velocity;
      }

      if (delta > 0) {
        if (delta < 3) {
          delta = 1;
        } else if (delta < 8) {
          delta = 2;
        } else if (delta < 32) {
          delta = 4;
        } else {
          delta = 10;
        }

        if (velocity > 0) {
          delta += velocity;
        }
      } else {
        // The negative bands begin at -2, so delta -2 steps by -2 while +2 steps by 1.
        if (delta > -2) {
          delta = -1;
        } else if (delta > -8) {
          delta = -2;
        } else if (delta > -32) {
          delta = -4;
        } else {
          delta = -10;
        }

        if (velocity < 0) {
          delta += velocity;
        }
      }
    }

    return delta;
  }

  /**
   * Returns true if any visible sprite other than exclude is in the table.
   */
  static boolean hasActiveSprites(Sprite exclude) {
    for (int j = spriteCount - 1; j >= 0; j--) {
      Sprite sprite = sprites[j];

      if ((sprite != null) && (sprite != exclude) && sprite.flags[3]) {
        return true;
      }
    }

    return false;
  }

  /**
   * With save true, live sprites write back to their records and currentState is copied to
   * savedState as a checkpoint. With save false, currentState is restored and non-resident sprites
   * above index 1 lose their entry and slot, so they rebuild from the restored bytes once back in
   * view.
   */
  static void swapState(boolean save) {
    if (save) {
      if (dummySprite != null) {
        dummySprite.flags[3] = false;
      }

      for (int i = 0; i < spriteCount; i++) {
        if (sprites[i] != null) {
          sprites[i].saveState(currentState, spriteOffsets[i]);
        }
      }

      System.arraycopy(currentState, 0, savedState, 0, currentState.length);
    } else {
      System.arraycopy(savedState, 0, currentState, 0, currentState.length);

      for (int i = 0; i < spriteCount; i++) {
        if ((sprites[i] != null) && !sprites[i].equals(sprites) && (i > 1) && (sprites[i].resident == 0)) {
          sprites[i] = null;
          releasePoolSlot(i);
        }
      }

      if (dummySprite != null) {
        dummySprite.flags[3] = false;
      }
    }
  }

  static void moveCameraTo(boolean snap, Sprite target) {
    int targetX = -1;
    int targetY = -1;

    if (targetX == -1) {
      // Positions are fixed point with 8 fraction bits. These values are the camera position that
      // would center the target.
      int x = (target.posX >> 8) - (GameState.viewWidth >> 1);
      int y = (target.posY >> 8) - (GameState.viewHeight >> 1);

      if (target.kind == 99) {
        targetX = x + (target.cameraOffsetX - cameraX);
        targetY = y + (target.cameraOffsetY - cameraY);
      } else if ((target.kind == 12) || (target.kind == 24) || (target.kind == 22)) {
        targetX = x + (target.cameraOffsetX - cameraX);
        targetY = y + (target.cameraOffsetY - cameraY);
      } else {
        targetX = x - cameraX;
        targetY = y - cameraY;
      }
    }

    // Snap applies the whole offset at once. Easing happens only when the target is not alerted,
    // and otherwise the camera keeps its place apart from the map clamps below.
    if (snap) {
      GameState.cameraMoved = true;
      cameraX += targetX;
      cameraY += targetY;
    } else if (!target.alerted) {
      int dx = computeScrollStep(targetX, target.velX >> 8);
      int dy = computeScrollStep(targetY, target.velY >> 8);
      cameraY += dy;
      cameraX += dx;

      if (boundsClamped) {
        if (cameraX < minCameraX)
          cameraX = minCameraX;

        // Keeps the player at least 24 px inside the left and right edges of the locked view.
        if ((sprites[GameState.playerIndex].posX >> 8) < cameraX + 24)
          sprites[GameState.playerIndex].posX = (cameraX + 24) << 8;
        else if ((sprites[GameState.playerIndex].posX >> 8) > cameraX + GameState.viewWidth - 24)
          sprites[GameState.playerIndex].posX = (cameraX + GameState.viewWidth - 24) << 8;

        if (cameraX > maxCameraX)
          cameraX = maxCameraX;
      }
      // An odd count adds the amount and an even count subtracts it. For example, 4 steps give -,
      // +, -, +, which nets to zero.
      if (shakeStepsY > 0) {
        cameraY += (shakeStepsY % 2 == 1) ? shakeAmountY : -shakeAmountY;

        shakeStepsY--;
      }

      if (shakeStepsX > 0) {
        cameraX += (shakeStepsX % 2 == 1) ? shakeAmountX : -shakeAmountX;

        shakeStepsX--;
      }
    }

    if (cameraX < 0) {
      cameraX = 0;
    }

    if ((sprites[GameState.playerIndex].posX >> 8) < 16) {
      // 4096 is 16 << 8, which puts the player back at x 16.
      sprites[GameState.playerIndex].posX = 4096;
    }

    if (cameraX > GameState.mapCols[0] * GameState.tileW - GameState.viewWidth) {
      cameraX = GameState.mapCols[0] * GameState.tileW - GameState.viewWidth;

      if ((sprites[GameState.playerIndex].posX >> 8) > cameraX + GameState.viewWidth - 24) {
        sprites[GameState.playerIndex].posX = (cameraX + GameState.viewWidth - 24) << 8;
      }
    }

    if (cameraY < 0) {
      cameraY = 0;
    }

    if (cameraY > GameState.mapRows[0] * GameState.tileH - GameState.viewHeight) {
      cameraY = GameState.mapRows[0] * GameState.tileH - GameState.viewHeight;

      // When the player is more than 64 px below the map, a tenth of entry +2 is taken from entry
      // +1 using integer division, so 95 takes 9. The player is moved to the respawn point only
      // while entry +1 stays above zero.
      if (((sprites[GameState.playerIndex].posY >> 8) - 64) > GameState.mapRows[0] * GameState.tileH) {
        GameState.entityData[GameState.playerSlot * 9 + 1] -= GameState.entityData[GameState.playerSlot * 9 + 2] * 1 / 10;

        if (GameState.entityData[GameState.playerSlot * 9 + 1] > 0) {
          sprites[GameState.playerIndex].posX = GameState.respawnX;
          sprites[GameState.playerIndex].posY = GameState.respawnY;
        }
      }
    }

    // scrollChanged reports whether the camera moved since the last call.
    if ((lastCameraX == cameraX) && (lastCameraY == cameraY)) {
      GameState.scrollChanged = false;
    } else {
      GameState.scrollChanged = true;

      if (!GameState.scrollChanged && (GameState.gameMode == 2)) {
        GameState.scrollChanged = true;
      }

      lastCameraX = cameraX;
      lastCameraY = cameraY;
    }
  }

  /**
   * (-1, -1) locks the camera at its current x. Otherwise minX is clamped to 0 or more, and maxX
   * is the right edge of the allowed area: for example, 800 with viewWidth 240 gives a maximum
   * camera x of 560, capped at the map width minus the view.
   */
  public static void setCameraBounds(int minX, int maxX) {
    if ((minX == -1) && (maxX == -1)) {
      GameWorld.minCameraX = cameraX;
      GameWorld.maxCameraX = cameraX;
    } else {
      minCameraX = minX;

      if (minCameraX < 0) {
        minCameraX = 0;
      }

      maxCameraX = maxX - GameState.viewWidth;

      if (maxCameraX > GameState.mapCols[0] * GameState.tileW - GameState.viewWidth) {
        maxCameraX = GameState.mapCols[0] * GameState.tileW - GameState.viewWidth;
      }
    }

    boundsClamped = true;
  }

  /**
   * Sets the bounds back to the full map and turns clamping off. The Y bounds are stored, but
   * moveCameraTo reads only the X bounds.
   */
  public static void resetCameraBounds() {
    minCameraX = 0;
    maxCameraX = GameState.mapCols[0] * GameState.tileW - GameState.viewWidth;
    minCameraY = 0;
    maxCameraY = GameState.mapRows[0] * GameState.tileW - GameState.viewHeight;
    boundsClamped = false;
  }

  /**
   * Steps are doubled so each shake is a +/- pair, for example 3 gives 6 moves. Steps 0 sets both
   * counters to 0, which ends any shake.
   */
  static void startShake(int steps, int amountX, int amountY) {
    if (steps != 0) {
      steps <<= 1;
    } else {
      shakeStepsX %= 2;
      shakeStepsY %= 2;
    }

    shakeStepsX = steps;
    shakeStepsY = steps;
    shakeAmountX = amountX;
    shakeAmountY = amountY;
  }

  /**
   * Returns the first record of that type whose live sprite is in the given mode, or -1 if there
   * is none.
   */
  public static int findSpriteIndex(int type, int mode) {
    for (int i = 0; i < spriteCount; i++) {
      if ((spriteTypes[i] == type) && (sprites[i] != null) && (sprites[i].mode == mode)) {
        return i;
      }
    }

    return -1;
  }

  static int cameraX = 0;

  static int cameraY = 0;

  /**
   * Caps how many pooled sprites can be alive at once.
   */
  static int poolSize = 10;

  static Sprite spritePool[] = new Sprite[poolSize];

  /**
   * The record index each slot was last given to, or -1 since the last reset.
   */
  static short poolOwners[] = new short[poolSize];

  static boolean poolInUse[] = new boolean[poolSize];

  static Sprite sprites[];

  static Sprite dummySprite = new Sprite();

  static int spriteCount;
  static SpriteSheet layers[];

  /**
   * Live level bytes, 19 per record, which sprites load from and save into.
   */
  static byte currentState[];

  static byte initialState[];

  static byte savedState[];

  static int spriteOffsets[];

  static int spriteBounds[][];

  static int shakeStepsY;

  static int shakeStepsX;
  /**
   * Holds each record's first byte, and loadLevel sizes it to spriteCount.
   */
  public static int spriteTypes[] = new int[poolSize];

  public static int typeIndex = 0;
  static boolean boundsClamped = false;

  static int shakeAmountX;

  static int shakeAmountY;
  /**
   * Camera position from the previous moveCameraTo call, used to set scrollChanged.
   */
  static int lastCameraX;
  static int lastCameraY;
  static int minCameraX;
  static int maxCameraX;
  static int minCameraY;
  static int maxCameraY;
}
