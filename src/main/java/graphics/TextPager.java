package graphics;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 文本分页与渲染引擎
 * 处理文本的自动换行、分页、逐字显示效果，以及菜单与列表框的绘制。
 * 使用静态变量维护渲染状态。
 */
public final class TextPager {
    private static byte pageIndex; // 当前呈现的页码
    private static int charIndex;  // 当前扫文字的字符索引
    private static byte visibleLines; // 当前页已完全显示的行数
    private static String[][] pages; // 全文本按页分块存储的二维数组 [页码][每页的行数组]

    public static byte pageMode; // 设置文本时重置为0
    public static final byte DEFAULT_KIND = 1;

    // 分页标记
    public static final String NEXT_PAGE_TOKEN = "下一页";

    static boolean wordBreak = false;
    static int controlCode; // 最新捕获到的控制字符代码

    // 为true时，下次设置文本后立即显示整页
    private static boolean isInterrupt;

    // --- 主菜单与列表UI(显示用)变量 ---
    static int menuPage = 0;      // 当前菜单页
    static int menuPageCount;     // 菜单总页数
    private static int listCursor = 0; // 列表光标的相对行号
    private static int listTop = 0;    // 列表可视区域的顶部索引偏移量

    // 待处理的上下移动请求
    private static boolean upPressed = false;
    private static boolean downPressed = false;

    // --- 渲染过渡动画计时器 ---
    static int slideInFrames = 0; // 上下黑边展开所经过的帧数
    static int scrollPos = 0;     // 滚动文字的前进位置
    static int slideState = 0;    // 0:展开/滚动中, 1:收合/滚动结束

    // --- 动画状态参数 ---
    static int animTicks = 0; // 动画生命周期计数器
    static int animKey;       // 动画阶段标记

    /**
	 * Draws text with a scrolling effect (slide transition).
	 * Used for displaying text that scrolls up from the bottom.
	 * @return true if the scroll animation has completely finished.
	 */
	public static boolean slideText(Graphics dc, String[] textLines) {
		int screenTop = 30;
		int clipH = UiConstants.SCREEN_HEIGHT - screenTop * 2;
		int visibleLineCount = clipH / (UiConstants.LINE_HEIGHT+2) + 2;

		if (slideState == 0) {
			// Phase 1: Slide down/in
			if (slideInFrames < screenTop) {
				slideInFrames++;
			} else {
				dc.setClip(0, 15, UiConstants.SCREEN_WIDTH, clipH);
				dc.setFont(UiConstants.DEFAULT_FONT);
				dc.setColor(0xFFFFFF);

				int firstLine = 0;
				if (screenTop - (UiConstants.SCREEN_HEIGHT - screenTop - scrollPos) > 0) {
					firstLine = (screenTop - (UiConstants.SCREEN_HEIGHT - screenTop - scrollPos)) / (UiConstants.LINE_HEIGHT+2);
				}

				int lastLine = firstLine + visibleLineCount;
				if (lastLine > textLines.length) {
					lastLine = textLines.length;
				}

				for (int i = firstLine; i < lastLine; i++) {
					drawOutlinedText(dc, textLines[i], -1, UiConstants.SCREEN_HEIGHT - screenTop - scrollPos + i * (UiConstants.LINE_HEIGHT+2), 0xFFFFFF, 0x000000, 20);
				}

				scrollPos += 2;
				if (scrollPos > (textLines.length + 1) * (UiConstants.LINE_HEIGHT+2) + UiConstants.SCREEN_HEIGHT - screenTop * 2) {
					slideState = 1;
				}
			}
		} else {
			// Phase 2: Slide up/out
			if (slideInFrames <= 0) {
				slideState = 0;
				scrollPos = 0;
				return true; // Animation complete
			}
			slideInFrames--;
		}

		// Draw a black top/bottom bar to hide the scrolling edges
		GraphicsUtil.setClipRect(dc, 0, 0, UiConstants.SCREEN_WIDTH, UiConstants.SCREEN_HEIGHT);
		dc.setColor(0x000000);
		dc.fillRect(0, 0, UiConstants.SCREEN_WIDTH, slideInFrames);
		dc.fillRect(0, UiConstants.SCREEN_HEIGHT - slideInFrames, UiConstants.SCREEN_WIDTH, slideInFrames);

		drawFooter(dc, null, "跳过");
		return false;
	}

	/**
	 * Switches the slide animation to its closing phase.
	 */
	public static void finishSlide() {
		slideState = 1;
	}

	/**
	 * Reveals text document character by character (typewriter effect).
	 * Manages internal state for charIndex and visibleLines automatically.
	 */
	public static void drawRevealText(Graphics dc, String content, int color, int x, int y, int width, int height) {
		if (pages == null) {
			setText(content, width, height);
		}

		int charsToShow = charIndex / (DEFAULT_KIND == 1 ? 1 : 2);

		dc.setFont(UiConstants.DEFAULT_FONT);
		dc.setColor(color);

		// Draw fully revealed lines
		for (int i = 0; i < pages[pageIndex].length; i++) {
			if (i < visibleLines) {
				dc.drawString(pages[pageIndex][i], x, y + UiConstants.LINE_HEIGHT * i, 20);
			}
		}

		// Draw the line currently being typed
		if (visibleLines < pages[pageIndex].length) {
			if (charsToShow > 0) {
				dc.drawSubstring(pages[pageIndex][visibleLines], 0, charsToShow, x, y + UiConstants.LINE_HEIGHT * visibleLines, 20);
			}
			if (charsToShow < pages[pageIndex][visibleLines].length()) {
				charIndex++;
			} else {
				charIndex = 0;
				visibleLines++;
			}
		}
	}
	
	/**
	 * Reveals text character by character with an outline.
	 */
	public static void drawOutlinedReveal(Graphics dc, String content, int textColor, int outlineColor, int x, int y, int width, int height) {
		if (pages == null) {
			setText(content, width, height);
		}

		int charsToShow = charIndex / (DEFAULT_KIND == 1 ? 1 : 2);

		dc.setFont(UiConstants.DEFAULT_FONT);
		dc.setColor(textColor);

		// Draw fully revealed lines
		for (int i = 0; i < pages[pageIndex].length; i++) {
			if (i < visibleLines) {
				drawOutlinedText(dc, pages[pageIndex][i], x, y + i * UiConstants.LINE_HEIGHT, textColor, outlineColor, 20);
			}
		}

		// Draw the line currently being typed
		if (visibleLines < pages[pageIndex].length) {
			if (charsToShow > 0) {
				dc.setColor(outlineColor);
				dc.drawSubstring(pages[pageIndex][visibleLines], 0, charsToShow, x + 1, y + UiConstants.LINE_HEIGHT * visibleLines, 20);
				dc.drawSubstring(pages[pageIndex][visibleLines], 0, charsToShow, x - 1, y + UiConstants.LINE_HEIGHT * visibleLines, 20);
				dc.drawSubstring(pages[pageIndex][visibleLines], 0, charsToShow, x, y + UiConstants.LINE_HEIGHT * visibleLines + 1, 20);
				dc.drawSubstring(pages[pageIndex][visibleLines], 0, charsToShow, x, y + UiConstants.LINE_HEIGHT * visibleLines - 1, 20);
				
				dc.setColor(textColor);
				dc.drawSubstring(pages[pageIndex][visibleLines], 0, charsToShow, x, y + UiConstants.LINE_HEIGHT * visibleLines, 20);
			}
			if (charsToShow < pages[pageIndex][visibleLines].length()) {
				charIndex++;
			} else {
				charIndex = 0;
				visibleLines++;
			}
		}
	}

	/**
	 * Instantly reveals all text on the current page.
	 */
	public static void drawPage(Graphics dc, String content, int color, int x, int y, int width, int height) {
		if (pages == null) {
			setText(content, width, height);
		}

		visibleLines = (byte) pages[pageIndex].length;

		dc.setFont(UiConstants.DEFAULT_FONT);
		dc.setColor(color);

		for (int i = 0; i < pages[pageIndex].length; i++) {
			if (i < visibleLines) {
				dc.drawString(pages[pageIndex][i], x, y + UiConstants.LINE_HEIGHT * i, 20);
			}
		}
	}

	/**
	 * Draws text that scrolls up from below the clip area.
	 */
	public static void drawAnimatedText(Graphics dc, String content, int x, int y, int clipW, int clipH, int color, int speedDivisor, int animId) {
		if (animId == -1) animKey = 999;
		if (animKey == animId) return;

		dc.setClip(x, y, clipW, clipH);
		animTicks--;

		// Height is estimated as one line per clipW / LINE_HEIGHT characters
		drawRevealText(dc, content, color, x, y + clipH + animTicks / speedDivisor, clipW,
				(content.length() / (clipW / UiConstants.LINE_HEIGHT) + 1) * UiConstants.LINE_HEIGHT);

		if (y + clipH + animTicks / speedDivisor + UiConstants.LINE_HEIGHT * visibleLines < y) {
			animTicks = 0;
			animKey++;
		}
	}

	/**
	 * Clears the pages and resets the scrolling text animation.
	 */
	public static void resetAnimation() {
		resetPages(false);
		animTicks = 0;
		animKey = 0;
	}
	
	public static void clearWordBreak(boolean val) {
		wordBreak = false;
	}

	public static boolean isWordBreak() {
		return wordBreak;
	}

	/**
	 * Returns true while the scrolling text animation is not running.
	 */
	public static boolean isAnimationIdle() {
		if (animTicks == 0) {
			return true;
		}
		return false;
	}
	
	public static void setText(String content, int clipW, int clipH) {
		pages = paginate(wrapText(content, UiConstants.DEFAULT_FONT, clipW), clipH / UiConstants.LINE_HEIGHT);
		pageIndex = 0;
		charIndex = 0;
		visibleLines = 0;
		
		if (isInterrupt) {
			revealAll();
		}

		isInterrupt = false;
		pageMode = 0;
	}

	/**
	 * 立即完成当前页面的文本呈现动画，跳过逐字显示环节
	 */
	public static void revealAll() {
		visibleLines = (byte) pages[pageIndex].length;
	}

	/**
	 * 检测当前页是否已经完成所有文字的显示
	 */
	public static boolean isPageRevealed() {
		return visibleLines >= pages[pageIndex].length;
	}

	/**
	 * 尝试前往下一页数据，并在成功后重置渲染状态以准备扫文字
	 * @return 如果成功翻页返回true，达到最后一页返回false
	 */
	public static boolean nextPage() {
		if (pageIndex < pages.length - 1) {
			pageIndex++;
			charIndex = 0;
			visibleLines = 0;
			return true;
		}
		return false;
	}

	/**
	 * 回退上一页显示
	 */
	public static void prevPage() {
		if (pageIndex > 0) {
			pageIndex--;
			charIndex = 0;
			visibleLines = 0;
		}
	}

	/**
	 * 检测是否还有未读的下一页内容
	 */
	public static boolean hasNextPage() {
		if (pageIndex < pages.length - 1) {
			return true;
		}
		return false;
	}

	/**
	 * 清空分页数据；参数为true时，下次设置文本后立即显示整页
	 */
	public static void resetPages(boolean shouldInterrupt) {
		pages = null;
		isInterrupt = shouldInterrupt;
	}

	/**
	 * 核心分页算法：将长文本行分割块合成多页二维数组
	 */
	public static final String[][] paginate(String[] textLines, int maxPageLines) {
		// 1. 计算总页数
		int totalPages = 0;
		int currentPageLines = 0;
		for (int i = 0; i < textLines.length; i++) {
			if (textLines[i].equals(NEXT_PAGE_TOKEN)) {
				if (currentPageLines != 0) {
					totalPages++;
					currentPageLines = 0;
				}
				continue;
			}
			currentPageLines++;
			if (currentPageLines % maxPageLines == 0 || i == textLines.length - 1) {
				totalPages++;
				currentPageLines = 0;
			}
		}
		if (totalPages == 0) totalPages = 1;

		// 2. 组装各页文本
		Vector tempLines = new Vector();
		String[][] result = new String[totalPages][];
		int targetPageIndex = 0;
		currentPageLines = 0;

		for (int i = 0; i < textLines.length; i++) {
			if (textLines[i].equals(NEXT_PAGE_TOKEN)) {
				if (currentPageLines != 0) {
					result[targetPageIndex] = new String[tempLines.size()];
					tempLines.copyInto(result[targetPageIndex]);
					tempLines.removeAllElements();
					targetPageIndex++;
					currentPageLines = 0;
				}
				continue;
			}
			currentPageLines++;
			tempLines.addElement(textLines[i]);
			if (currentPageLines % maxPageLines == 0 || i == textLines.length - 1) {
				result[targetPageIndex] = new String[tempLines.size()];
				tempLines.copyInto(result[targetPageIndex]);
				tempLines.removeAllElements();
				targetPageIndex++;
				currentPageLines = 0;
			}
		}

		System.gc();
		return result;
	}

    // --- 静态控制代码读出器 ---

    /**
     * 返回换行时最近一次截获的控制代码。
     */
    public static int getControlCode() {
        return controlCode;
    }

    /**
     * 最核心的自动换行引擎
     */
    public static final String[] wrapText(String rawText, Font font, int maxWidth) {
        if (rawText == null) return null;

        // 每行宽度至少容纳一个汉字
        if (maxWidth < font.charWidth('哈')) {
            maxWidth = font.charWidth('哈');
        }

        int charIndex = 0;
        int currentLineWidth = 0;
        Vector lines = new Vector();
        int charCode = ' ';

        String workingText = rawText;

        while (workingText.length() > charIndex) {
            char c = workingText.charAt(charIndex);

            if (c == ' ') {
                wordBreak = false;
            }

            switch (c) {
                case '\b':
                    StringBuffer sb0 = new StringBuffer(workingText);
                    sb0.deleteCharAt(charIndex);
                    workingText = sb0.toString();
                    continue;
                case '\t':
                    StringBuffer sb1 = new StringBuffer(workingText);
                    sb1.deleteCharAt(charIndex);
                    sb1.insert(charIndex, "　　");
                    workingText = sb1.toString();
                    continue;
                case '\n':
                    lines.addElement(workingText.substring(0, charIndex));
                    workingText = workingText.substring(charIndex + 1);
                    currentLineWidth = 0;
                    charIndex = 0;
                    continue;
                case '\f':
                    StringBuffer sb3 = new StringBuffer(workingText);
                    sb3.deleteCharAt(charIndex);
                    workingText = sb3.toString();
                    lines.addElement(NEXT_PAGE_TOKEN);
                    continue;
                case '\r':
                    // 删除回车符
                    StringBuffer sb = new StringBuffer(workingText);
                    sb.deleteCharAt(charIndex);
                    workingText = sb.toString();
                    continue;
                case '\u0001':
                case '\u0002':
                case '\u0003':
                case '\u0004':
                case '\u0005':
                case '\u0006':
                case '\u0007':
                case '\u000B':
                case '\u000E':
                case '\u000F':
                case '\u0011':
                case '\u0012':
                case '\u0013':
                case '\u0014':
                case '\u0015':
                case '\u0016':
                case '\u0017':
                case '\u0018':
                case '\u0019':
                case '\u001A':
                case '\u001B':
                    // 控制字符：删去该字符，从原位继续，并记录控制代码
                    workingText = workingText.substring(0, charIndex) + workingText.substring(charIndex + 1);

                    if (c == '\u0001') controlCode = 1;
                    if (c == '\u0002') controlCode = 2;
                    if (c == '\u0003') controlCode = 3;
                    if (c == '\u0004') controlCode = 4;
                    if (c == '\u0005') controlCode = 5;
                    if (c == '\u0006') controlCode = 6;
                    if (c == '\u0007') controlCode = 7;
                    if (c == '\u0012') controlCode = 22;
                    if (c == '\u0013') controlCode = 23;
                    if (c == '\u0014') controlCode = 24;
                    if (c == '\u0015') controlCode = 25;
                    if (c == '\u0017') controlCode = 27;
                    if (c == '\u0018') controlCode = 30;
                    if (c == '\u0019') controlCode = 31;
                    if (c == '\u001A') controlCode = 32;
                    if (c == '\u001B') controlCode = 33;
                    if (c == '\u000B') controlCode = 13;
                    if (c == '\u000F') controlCode = 17;
                    if (c == '\u0011') controlCode = 21;
                    if (c == '\u000E') controlCode = 16;

                    wordBreak = true; // 标记遇到过控制字符
                    continue;
                default:
                    // 常规字符的宽度推算
                    if (currentLineWidth + font.charWidth(c) > maxWidth) {
                        lines.addElement(workingText.substring(0, charIndex));
                        workingText = workingText.substring(charIndex);
                        currentLineWidth = 0;
                        charIndex = 0;
                    } else {
                        currentLineWidth += font.charWidth(c);
                        charIndex++;
                    }
            }
        }

        lines.addElement(workingText);
        String[] wrappedArray = new String[lines.size()];
        lines.copyInto(wrappedArray);

        return wrappedArray;
    }

	public static void drawOutlinedText(Graphics dc, String content, int drawX, int drawY, int color, int borderColor, int alignment) {
		if (drawX == -1) {
			drawX = (UiConstants.SCREEN_WIDTH - UiConstants.DEFAULT_FONT.stringWidth(content)) / 2;
		}
		dc.setFont(UiConstants.DEFAULT_FONT);
		dc.setClip(0, 0, UiConstants.SCREEN_WIDTH, UiConstants.SCREEN_HEIGHT);

		if (borderColor >= 0) {
			dc.setColor(borderColor);
			dc.drawString(content, drawX + 1, drawY, alignment);
			dc.drawString(content, drawX - 1, drawY, alignment);
			dc.drawString(content, drawX, drawY + 1, alignment);
			dc.drawString(content, drawX, drawY - 1, alignment);
		}
		dc.setColor(color);
		dc.drawString(content, drawX, drawY, alignment);
	}

	public static void drawShadowText(Graphics dc, String content, int drawX, int drawY, int color, int shadowColor) {
		dc.setFont(UiConstants.DEFAULT_FONT);
		dc.setClip(0, 0, UiConstants.SCREEN_WIDTH, UiConstants.SCREEN_HEIGHT);

		if (shadowColor >= 0) {
			dc.setColor(shadowColor);
			dc.drawString(content, drawX + 1, drawY, 20);
			dc.drawString(content, drawX - 1, drawY, 20);
			dc.drawString(content, drawX, drawY + 1, 20);
			dc.drawString(content, drawX, drawY - 1, 20);
		}
		dc.setColor(color);
		dc.drawString(content, drawX, drawY, 20);
	}

	/**
	 * Draws outlined footer labels at the bottom left and bottom right.
	 */
	public static void drawFooter(Graphics dc, String leftText, String rightText) {
		if (leftText != null) {
			drawOutlinedText(dc, leftText, 3, UiConstants.SCREEN_HEIGHT - UiConstants.LINE_HEIGHT, 0xEDFFA4, 0x611700, 20);
		}
		if (rightText != null) {
			drawOutlinedText(dc, rightText, UiConstants.SCREEN_WIDTH - UiConstants.DEFAULT_FONT.stringWidth(rightText) - 2, UiConstants.SCREEN_HEIGHT - UiConstants.LINE_HEIGHT, 0xEDFFA4, 0x611700, 20);
		}
	}

	/**
	 * Draws a list of text items with pagination support and a background image/overlay.
	 */
	public static void drawMenuPage(Graphics dc, String[] items, int startX, int startY, Image background, Image overlay) {
		int itemsPerPage = (UiConstants.SCREEN_HEIGHT - startY) / (UiConstants.LINE_HEIGHT + 2) - 1;

		if (items.length % itemsPerPage == 0) {
			menuPageCount = items.length / itemsPerPage;
		} else {
			menuPageCount = items.length / itemsPerPage + 1;
		}

		int itemsOnThisPage = (menuPage + 1) * itemsPerPage >= items.length ? items.length - itemsPerPage * menuPage : itemsPerPage;

		GraphicsUtil.fillScreen(dc, 0);

		if (background != null) {
			GraphicsUtil.drawImageAt(dc, background, 0, 0);
		}
		if (overlay != null) {
			GraphicsUtil.drawImageAt(dc, overlay, 0, 0);
		}

		dc.setFont(UiConstants.DEFAULT_FONT);
		for (int i = 0; i < itemsOnThisPage; i++) {
			dc.setColor(0xFFFFFF);
			dc.drawString(items[i + menuPage * itemsPerPage], startX, startY + i * (UiConstants.LINE_HEIGHT + 2), 17);
		}

		drawFooter(dc, (menuPage + 1) + "/" + menuPageCount, "返回");
	}

	/**
	 * Decrements the menu page if not at the first page.
	 */
	public static void prevMenuPage() {
		if (menuPage > 0) {
			menuPage--;
		}
	}

	/**
	 * Increments the menu page if not at the last page.
	 */
	public static void nextMenuPage() {
		if (menuPage < menuPageCount - 1) {
			menuPage++;
		}
	}

	/**
	 * Resets the menu page to 0.
	 */
	public static void resetMenuPage() {
		menuPage = 0;
	}

	/**
	 * Draws a scrollable list box with optional secondary (right-aligned) text, scrollbar, and selection highlighting.
	 */
	public static void drawListBox(Graphics dc, String[] itemNames, int[] itemCosts, String[] itemLabels, int startX, int startY, int clipW, int clipH) {
		if (itemNames == null || itemNames.length == 0) return;
		if (itemNames.length < clipH) {
			clipH = itemNames.length;
		}

		GraphicsUtil.drawFramedRect(dc, startX, startY, clipW, clipH * (UiConstants.LINE_HEIGHT + 4) + 4, 0xFFFFFF, 0x634324);
		GraphicsUtil.drawFramedRect(dc, startX + 2, startY + 2 + listCursor * (UiConstants.LINE_HEIGHT + 4), clipW - 9, UiConstants.LINE_HEIGHT + 4, 0xF7D43D, 0x8C8000);

		for (int i = 0; i < clipH; i++) {
			if (itemNames != null) {
				if (i == listCursor) {
					drawOutlinedText(dc, itemNames[i + listTop], startX + 5, startY + 4 + i * (UiConstants.LINE_HEIGHT + 4), 0xEDFFA4, 0x611700, 20);
				} else {
					drawOutlinedText(dc, itemNames[i + listTop], startX + 5, startY + 4 + i * (UiConstants.LINE_HEIGHT + 4), 0xCBBE00, 0x611700, 20);
				}
			}

			if (itemCosts != null) {
				if (i == listCursor) {
					drawOutlinedText(dc, String.valueOf(itemCosts[i + listTop]), startX + clipW - 10 - UiConstants.DEFAULT_FONT.stringWidth(String.valueOf(itemCosts[i + listTop])), startY + 4 + i * (UiConstants.LINE_HEIGHT + 4), 0xEDFFA4, 0x611700, 20);
				} else {
					drawOutlinedText(dc, String.valueOf(itemCosts[i + listTop]), startX + clipW - 10 - UiConstants.DEFAULT_FONT.stringWidth(String.valueOf(itemCosts[i + listTop])), startY + 4 + i * (UiConstants.LINE_HEIGHT + 4), 0xCBBE00, 0x611700, 20);
				}
			}

			if (itemLabels != null) {
				if (i == listCursor) {
					drawOutlinedText(dc, itemLabels[i + listTop], startX + clipW - 10 - UiConstants.DEFAULT_FONT.stringWidth(itemLabels[i + listTop]), startY + 4 + i * (UiConstants.LINE_HEIGHT + 4), 0xEDFFA4, 0x611700, 20);
				} else {
					drawOutlinedText(dc, itemLabels[i + listTop], startX + clipW - 10 - UiConstants.DEFAULT_FONT.stringWidth(itemLabels[i + listTop]), startY + 4 + i * (UiConstants.LINE_HEIGHT + 4), 0xCBBE00, 0x611700, 20);
				}
			}

			dc.setColor(0xFFFFFF);
			dc.drawLine(startX + 4, startY + (i + 1) * (UiConstants.LINE_HEIGHT + 4), startX + clipW - 4, startY + (i + 1) * (UiConstants.LINE_HEIGHT + 4));
		}

		// Draw scroll bar track and handle
		dc.setColor(0x051416);
		dc.fillRect(startX + clipW - 5, startY + 2, 2, clipH * (UiConstants.LINE_HEIGHT + 4));
		dc.setColor(0xA4A500);
		dc.fillRect(startX + clipW - 5, startY + 2 + (listTop + listCursor) * clipH * (UiConstants.LINE_HEIGHT + 4) / itemNames.length, 2, clipH * (UiConstants.LINE_HEIGHT + 4) / itemNames.length);

		// Handle scroll up/down triggers
		if (upPressed) {
			if (listCursor > 0) {
				listCursor--;
			} else if (listCursor == 0 && listTop > 0) {
				listTop--;
			}
			upPressed = false;
		}
		if (downPressed) {
			if (listCursor < clipH - 1) {
				listCursor++;
			} else if (listCursor == clipH - 1 && listTop + listCursor < itemNames.length - 1) {
				listTop++;
			}
			downPressed = false;
		}
	}

	/**
	 * Sets up/scroll-up action for listboxes.
	 */
	public static void pressUp() {
		upPressed = true;
	}

	/**
	 * Sets down/scroll-down action for listboxes.
	 */
	public static void pressDown() {
		downPressed = true;
	}

	/**
	 * Resets listbox cursor to the start (0).
	 */
	public static void resetListCursor() {
		listCursor = 0;
		listTop = 0;
	}

	/**
	 * Returns the absolute selected index in a paginated listbox.
	 */
	public static int getListIndex() {
		return listTop + listCursor;
	}
	
	/**
	 * Splits a string based on a separator string.
	 */
	public static final String[] splitByString(String text, String separator) {
        Vector items = new Vector();
        int start = 0;
        int end = 0;
        int len = text.length();
        
        while(end <= len) {
            if (end + separator.length() > len) {
                items.addElement(text.substring(start));
                break;
            }
            if (text.substring(end, end + separator.length()).equals(separator)) {
                items.addElement(text.substring(start, end));
                start = end + separator.length();
                end = start;
            } else {
                end++;
            }
        }
        String[] result = new String[items.size()];
        items.copyInto(result);
        return result;
    }

	/**
	 * Splits a string into sequential segments with a maximum length.
	 */
	public static final String[] splitByWidth(String text, int maxWidth) {
	        Vector items = new Vector();
	        int start = 0;
	        int end = 0;
	        int len = text.length();
        
	        while(end <= len) {
	            if (end - start >= maxWidth) {
	                items.addElement(text.substring(start, end));
	                start = end;
	            } else {
	                end += maxWidth;
	            }
	            if (end > len && (start < len || len == 0)) {
	                items.addElement(text.substring(start, len));
	            }
	        }
	        String[] result = new String[items.size()];
	        items.copyInto(result);
	        return result;
	 }
}
