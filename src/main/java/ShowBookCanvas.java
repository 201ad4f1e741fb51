/*
 * A canvas that pages through the string strRes. A page holds nwidthNum characters per line, which
 * is the width divided by the width of one wide glyph, times nheightNum lines. nFlag is a
 * character offset: paint draws lines from it, moves it forward and copies it, the end state and
 * the page size into ShowBook fields, and keyPressed moves it for UP and DOWN. PaintOk chooses
 * between drawing fresh from strRes and redrawing the page cached in mainList.strBookText. The
 * constructors start at offset 0, resume from saved bookmark strings, or jump to a search
 * position.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ShowBookCanvas extends Canvas {

	public int width = 0;

	int height = 0;

	Font afont;

	String strRes;
	String strRes2;
	String strRes3;

	String strShuqian;

	int nwidthNum;

	int nheightNum;

	/**
	 * After a full page is drawn, nFlag points just past its last line, which is the start of the
	 * next page.
	 */
	int nFlag = 0;

	/**
	 * nFlagEnd is 1 once paint reaches the end of the text, and nEndLines is then the number of
	 * lines on that last page.
	 */
	int nFlagEnd = 0;
	int nEndLines = 0;
	/**
	 * A character position to jump to, which paint turns into a page start and then clears.
	 */
	int nSearchFlag = 0;

	ShowBook mainList = null;

	/**
	 * When true, paint draws from strRes at nFlag. When false, it redraws the cached
	 * mainList.strBookText, for example when the system asks for a repaint.
	 */
	boolean PaintOk = true;
	public ShowBookCanvas(ShowBook mainList, String str) {

		strRes = str;

		strRes2 = str;

		this.mainList = mainList;

	}
	/**
	 * The saved nFlag points past the saved page, so it is moved back to that page's start. For
	 * example, with a 120-character page a saved 360 becomes 240. A string that is not numeric
	 * makes parseInt throw NumberFormatException.
	 */
	public ShowBookCanvas(ShowBook mainList, String str, String flag,
			String flagend, String endlines) {
		strRes = str;

		this.mainList = mainList;

		nFlag = Integer.parseInt(flag);

		nFlagEnd = Integer.parseInt(flagend);

		nEndLines = Integer.parseInt(endlines);

		// 书签按本画布的页面大小回退一页
		afont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);

		// The page size is measured here because the step back needs it before the first paint.
		nwidthNum = getWidth() / afont.charsWidth("高".toCharArray(), 0, 1);

		nheightNum = getHeight() / afont.getHeight();

		if (nFlagEnd == 0) {

			// For a text of one page or less, the stored offset is kept as it is.
			if (strRes.length() > nheightNum
					* nwidthNum)
			{

				nFlag = nFlag - nheightNum
						* nwidthNum;

			}

		} else {
			nFlag = nFlag - (nEndLines - 1) * nwidthNum;

		}
	}
	public ShowBookCanvas(ShowBook mainList, String str, int flag) {

		strRes = str;

		this.mainList = mainList;

		nSearchFlag = flag;
	}

	public void paint(Graphics g) {

		width = getWidth();

		height = getHeight();

		// 绘制缺省背景

		g.setGrayScale(255);

		g.fillRect(0, 0, width - 1, height - 1);

		// 将前画笔重置为默认值

		g.setGrayScale(0);

		int fontFace = Font.FACE_PROPORTIONAL;

		int fontStyle = Font.STYLE_PLAIN;

		int fontSize = Font.SIZE_LARGE;

		afont = Font.getFont(fontFace, fontStyle, fontSize);

		int fontWidth = afont.charsWidth("高".toCharArray(), 0, 1);

		int fontHeight = afont.getHeight();

		nwidthNum = width / fontWidth;

		nheightNum = height / fontHeight;

		
		if(nSearchFlag!=0) {
			
			// For example, with a 120-character page and 250 characters of text there are 3 pages.
			// A search position of 130 gives nFlag 120 at j=2, and a position of 240 equals 2*120,
			// so nFlag becomes 240.
			if(nSearchFlag<=nwidthNum*nheightNum)
			{
				nFlag=0;
			}
				
			int nPageNum;
			
			if(strRes.length()%(nwidthNum*nheightNum)==0) {
				
				nPageNum=strRes.length()/(nwidthNum*nheightNum);
				
			}
			else {
				nPageNum=strRes.length()/(nwidthNum*nheightNum)+1;
			}
			
			for(int j=1;j<=nPageNum;j++)
			{
				if(nSearchFlag<j*nwidthNum*nheightNum)
				{
					nFlag=(j-1)*nwidthNum*nheightNum;
					
					nSearchFlag=0;
					
					break;
				}
				
				else if(nSearchFlag==j*nwidthNum*nheightNum)
				{
					
					nFlag=j*nwidthNum*nheightNum;
					
					nSearchFlag=0;
					
					break;
					
				}
			}
			
		}
		if (PaintOk)// 标志为真时刷新
		{

			// The page about to be drawn is cached in strBookText for later redraws.
			if (strRes.length() > nwidthNum * nheightNum + nFlag) {// 当前显示的页面
				mainList.strBookText = strRes.substring(nFlag, nwidthNum * nheightNum + nFlag);
			} 
			else {
				mainList.strBookText = strRes.substring(nFlag, strRes.length());
			}
			for (int i = 0; i <= nheightNum - 1; i++)// 有字符输出的行
			{
				// A text that fits on one line is drawn once and ends the paint.
				if (strRes.length() <= nwidthNum)// 字符少于一行
				{
					g.drawString(strRes, 1, i * fontHeight,
							Graphics.TOP | Graphics.LEFT);
					PaintOk = false;
					
					return;
					
				} else if ((strRes.length() - nFlag) <= nwidthNum)// 输出非整行时（结尾不足一行的时候）
				{

					// When at most one line remains, it is drawn without moving nFlag, and the end
					// and line count are recorded for UP and the bookmark to step back.
					g.drawString(strRes.substring(nFlag, strRes.length()), 1,
							i * fontHeight, Graphics.TOP | Graphics.LEFT);

					nFlagEnd = 1;

					nEndLines = i + 1;
					
					mainList.nFlagEnd = nFlagEnd;

					mainList.nEndLines = nEndLines;

					mainList.nheightNum = nheightNum;

					mainList.nwidthNum = nwidthNum;

					PaintOk = false;

					
					return;

				} else// 绘制整行
				{
					// Each full line moves nFlag forward by one line width.
					g.drawString(strRes.substring(nFlag, nwidthNum + nFlag), 1,
							i * fontHeight, Graphics.TOP | Graphics.LEFT);

					nFlag = nFlag + nwidthNum;
					
					PaintOk=false;

					nFlagEnd = 0;
					
					mainList.nFlag = nFlag;

					mainList.nFlagEnd = nFlagEnd;

					mainList.nEndLines = nEndLines;

					mainList.nheightNum = nheightNum;

					mainList.nwidthNum = nwidthNum;
				}
			}
		} else // 标志为假时，调用历史输出
		{
			// The cached page is cut into lines of nwidthNum characters.
			String strPage = mainList.strBookText;

			for (int i = 0; i <= nheightNum - 1; i++) {
				if (strPage.length() <= nwidthNum)// 字符少于一行
				{
					g.drawString(strPage, 1, i * fontHeight, Graphics.TOP
							| Graphics.LEFT);
					break;
				} else {
					g.drawString(strPage.substring(0, nwidthNum), 1, i * fontHeight,
							Graphics.TOP | Graphics.LEFT);
					
					strPage = strPage.substring(nwidthNum, strPage.length());
				}
			}
		}
	}

	protected void keyPressed(int keyCode) {

		int gameAction = getGameAction(keyCode);
		
		switch (gameAction) {

		case Canvas.UP:
			if (nFlag == 0)
				break;
			else {
				// After a full page, nFlag is the start of the next page, so going back subtracts
				// two pages. For example, 360 minus 240 gives 120.
				if (strRes.length() > nheightNum * nwidthNum
						&& nFlag > nheightNum * nwidthNum) {
					if (nFlagEnd == 0)// 如果上一页是整页的话
					{
						
						nFlag = nFlag - nheightNum * nwidthNum * 2;
						
						mainList.strBookText = strRes.substring(nFlag, nwidthNum
								* nheightNum+ nFlag);
					} 
					
					else {
						
						// For example, a last page starting at 240 with 3 lines of 10 characters
						// leaves nFlag at 260, and 260-120-20 gives the previous page start, 120.
						nFlag = nFlag -nheightNum * nwidthNum
								- nwidthNum * (nEndLines - 1);
						
						mainList.strBookText = strRes.substring(nFlag, strRes.length());
					}


					PaintOk = true;

					repaint();
				}

			}
			break;

		case Canvas.DOWN:
			// nFlag already points to the next page, so repainting draws it, and nothing happens
			// once the end has been reached.
			if(nFlagEnd==0)
			{
				if (nwidthNum * nheightNum + nFlag < strRes.length()) {
					
					mainList.strBookText = strRes.substring(nFlag, nwidthNum * nheightNum
							+ nFlag);
				} else {
					
					mainList.strBookText = strRes.substring(nFlag, strRes.length());
				}
				
				PaintOk = true;

				repaint();
				
			}

			break;

	
		}

	}

}
