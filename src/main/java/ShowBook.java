/*
 * Lists the books kept in the "BTBook" record store and handles the commands of every screen the
 * reader opens from that list. Each record in the three stores this code uses ("BTBook",
 * "mysavebook" for saved fragments, "mysavebookmarker" for bookmarks) is one writeUTF string whose
 * text before the first '*' is the entry's name. Choosing a book, fragment, bookmark or search hit
 * re-reads the store, finds the record by that name and builds the next screen. The fields d, nID,
 * strBookText and strSearchBookText carry state from one command to the next. A bookmark therefore
 * records the book last opened, and a fragment saves whatever text the save box was last filled
 * with.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Serves as the book-choice screen and as the CommandListener of every screen it creates. Many
 * commands share a label, so each is its own Command object and commandAction tells the screens
 * apart only by object identity.
 */
public class ShowBook extends List implements CommandListener
{
	Command com_ok=new Command("确定",Command.SCREEN,0);
	Command com_cancel=new Command("返回",Command.SCREEN,1);
	Command com_del=new Command("删除",Command.SCREEN,1);
	Command com_saveCancel=new Command("返回",Command.SCREEN,1);
	Command com_savebook=new Command("保存片段",Command.SCREEN,1);
	Command com_saveOk=new Command("确定",Command.SCREEN,1);
	Command com_saveName=new Command("确定",Command.SCREEN,1);
	Command com_savestrCancel=new Command("返回",Command.SCREEN,1);
	Command com_ShowSavesTextList=new Command("打开存储的片段",Command.SCREEN,1);
	Command com_OpenSaveBookOk=new Command("确定",Command.SCREEN,0);
	Command com_OpenSaveBookCancel=new Command("返回",Command.SCREEN,1);
	Command OpenSaveBookDel=new Command("删除",Command.SCREEN,1);
	Command com_OpenSaveBookTextCancel=new Command("返回",Command.SCREEN,1);
	Command com_SaveBookMarker=new Command("存为书签",Command.SCREEN,1);
	Command com_OpenBookMarkerList=new Command("打开书签列表",Command.SCREEN,1);
	Command com_SaveBookMarkerOk=new Command("确定",Command.SCREEN,0);
	Command com_SaveBookMarkerCancel=new Command("返回",Command.SCREEN,1);
	Command com_OpenBookMarkerOk=new Command("确定",Command.SCREEN,0);
	Command com_DelBookMarker=new Command("删除",Command.SCREEN,0);
	Command com_OpenBookMarkerCancel=new Command("返回",Command.SCREEN,1);
	Command com_InputSearchText=new Command("搜索",Command.SCREEN,0);
	Command com_SearchOk=new Command("确定",Command.SCREEN,0);
	Command com_SearchCancel=new Command("返回",Command.SCREEN,0);
	Command com_OpenSearchListSelect=new Command("打开",Command.SCREEN,0);
	Command com_OpenSearch_Book=new Command("从这里看书",Command.SCREEN,0);
	Command com_ReturnSearchList=new Command("返回搜索列表",Command.SCREEN,0);
	/**
	 * Built once and reused for every search, so the query typed last time is still there when the
	 * search command runs again.
	 */
	TextBox strSearchText=new TextBox("输入要搜索的文字",null,100,TextField.ANY);
	TextField NameText=new TextField(null,null,32,TextField.ANY);
	/**
	 * Created on the first com_saveOk and reused after that. NameText therefore keeps the last
	 * name typed.
	 */
	Form NameForm=null;
	TextField BookMarkerNameText=new TextField(null,null,32,TextField.ANY);
	/**
	 * Created on the first com_SaveBookMarker and reused after that, in the same way as NameForm.
	 */
	Form BookMarkerNameForm=null;
	Command com_ReturnBookList=new Command("返回",Command.SCREEN,1);
	/**
	 * Created on the first com_savebook. com_saveName saves its current contents, which the user
	 * may have edited, under the name in NameText.
	 */
	TextBox strText=null;
	BTBook_phone midlet;
	/**
	 * Nothing in this class assigns nFlag, nFlagEnd or nEndLines. com_SaveBookMarkerOk only writes
	 * their current values into a bookmark. nSearchFlag holds the character offset of the search
	 * hit last opened.
	 */
	int nFlag,nFlagEnd,nEndLines,nheightNum,nwidthNum,nSearchFlag;
	/**
	 * Record id in "BTBook" of the book last opened or searched. It is set by com_ok, GetRMSText
	 * and com_OpenBookMarkerOk, and stored in each new bookmark.
	 */
	int nID;
	String strSearchBookText=null;
	/**
	 * The reading canvas last shown. The return commands on the save box and on the bookmark-name
	 * form go back to it.
	 */
	private Displayable d;
	/**
	 * Text loaded into the save box by com_savebook. It holds the body of the book opened by
	 * com_ok, or of the fragment opened by com_OpenSaveBookOk.
	 */
	String strBookText=null;
	TextBox strSaveTextBox=new TextBox("存储的文字",null,100000,TextField.ANY);
	TextBox ShowSearchstrTextBox=new TextBox("搜索到的片段",null,100000,TextField.ANY);
	/**
	 * ShowBookList, ShowBookMarkerList and ShowSearchReturn are each cleared with deleteAll before
	 * being refilled, so entries never pile up across visits.
	 */
	List ShowBookList=new List("选择存储片段",Choice.EXCLUSIVE);
	List ShowBookMarkerList=new List("选择存储书签",Choice.EXCLUSIVE);
	List ShowSearchReturn=new List("搜索到的内容",Choice.EXCLUSIVE);
		
	/**
	 * Fills this list with one entry per "BTBook" record. A record such as "Tale*Once upon" shows
	 * as "Tale". Store errors are swallowed and leave the list empty.
	 */
	public ShowBook(BTBook_phone midlet)
	{
		super("选择观看",Choice.EXCLUSIVE);	 
		this.addCommand(com_ok);
		this.addCommand(com_del);
		this.addCommand(com_ShowSavesTextList);
		this.addCommand(com_OpenBookMarkerList);
		this.addCommand(com_InputSearchText);				
		this.addCommand(com_cancel);
		this.setCommandListener(this);
		this.midlet=midlet;
		RecordStore RS = null;
		try
		{
   			RS=RecordStore.openRecordStore("BTBook",
              true);
			// A null filter and comparator enumerate every record in no fixed order. keepUpdated
			// false means records added later are not seen.
			RecordEnumeration RE = RS.enumerateRecords(null,null,false);
   			while(RE.hasNextElement())
			{
				int n = RE.nextRecordId();
				byte[] b=RS.getRecord(n);
				String strId=null;
				try
				{
					DataInputStream dis=new DataInputStream(new ByteArrayInputStream(b));
					strId=dis.readUTF();   
				}
				catch(java.io.IOException e)
				{
					Alert alert=new Alert("错误","读取数据步骤一失败",null,AlertType.INFO);
					alert.setTimeout(3000);
					midlet.setDisplayer(alert);
				}
				// The loop stops at the first '*', so a name can never contain '*'. A record with
				// no '*' adds no entry at all.
				for(int i=0;i<strId.length();i++)
				{
					if(strId.substring(i,i+1).equals("*"))
					{
						this.append(strId.substring(0,i),null);
						break;
					}
				}
				
			}
		}
		catch(javax.microedition.rms.RecordStoreException e)
		{
		}
	}
	
	/**
	 * Returns the text after the '*' of the record in str_Store whose name equals str_Name, and
	 * sets nID to that record's id. It returns null when no record matches or the store cannot be
	 * opened. The outer loop does not stop on a match, so if names repeat, the last matching
	 * record in enumeration order wins.
	 */
	public String GetRMSText(String str_Store,String str_Name)
	{
		RecordStore RS = null;
		String strSection=null;
		try
		{
   			RS=RecordStore.openRecordStore(str_Store,
              true);
			RecordEnumeration RE = RS.enumerateRecords(null,null,false);
   			while(RE.hasNextElement())
			{
				int n = RE.nextRecordId();
				byte[] b=RS.getRecord(n);
				String strId=null;
				try
				{
					DataInputStream dis=new DataInputStream(new ByteArrayInputStream(b));
					strId=dis.readUTF();   
				}
				catch(java.io.IOException e)
				{
					Alert alert=new Alert("错误","读取数据步骤一失败",null,AlertType.INFO);
					alert.setTimeout(3000);
					midlet.setDisplayer(alert);
				}
				// Only the '*' at position str_Name.length() can give a matching prefix. For a
				// record "Tale*abc" and the name "Tale", that is i=4, and the section is "abc".
				for(int i=0;i<strId.length();i++)
				{
					if(strId.substring(i,i+1).equals("*"))
					{
						if(strId.substring(0,i).equals(str_Name))
						{
							strSection=strId.substring(i+1,strId.length());
							nID=n;
							break;
						}
					}
				}
				
			}
			return strSection;
		}
		catch(javax.microedition.rms.RecordStoreException e)
		{
			return null;
		}
	}
	/**
	 * Each branch is a separate if rather than else-if. Every command object is tested, but at
	 * most one branch matches, because each branch compares against a different object.
	 */
	public void commandAction(Command c, Displayable d)
	{
		if(c==com_ok)
		{
		 	RecordStore RS = null;
			try
			{
   				RS = RecordStore.openRecordStore("BTBook",true);
				RecordEnumeration RE = RS.enumerateRecords(null,null,false);
   				while(RE.hasNextElement())
				{
					int n = RE.nextRecordId();
					byte[] b=RS.getRecord(n);
					String strId=null;
					try
					{
						DataInputStream dis=new DataInputStream(new ByteArrayInputStream(b));
						strId=dis.readUTF();   
					}
					catch(java.io.IOException e)
					{
						Alert alert=new Alert("错误","读取数据步骤一失败",null,AlertType.INFO);
						alert.setTimeout(3000);
						midlet.setDisplayer(alert);
					}
					for(int i=0;i<strId.length();i++)
					{
						if(strId.substring(i,i+1).equals("*"))
						{
							// Only the outer loop keeps running after a match. If two records
							// share the selected name, a canvas is built for each, and the last
							// one stays on screen with its id in nID.
							if(strId.substring(0,i).equals(this.getString(this.getSelectedIndex())))
							{
								strBookText=strId.substring(i+1,strId.length());
								// The body of the book, without its name, is what the canvas
								// displays. It is also kept in strBookText so that com_savebook
								// can preload it.
								this.d=new ShowBookCanvas(this,strId.substring(i+1,strId.length()));
								this.d.addCommand(com_savebook);
								this.d.addCommand(com_SaveBookMarker);
								this.d.addCommand(com_ReturnBookList);
								this.d.setCommandListener(this);
								midlet.setDisplayer(this.d);
								nID=n;
								break;
								
							}
						}
					}

				}
			}
			catch(javax.microedition.rms.RecordStoreException e)
			{
			}

		}
		if(c==com_cancel)
		{
			midlet.showMainMenu();
		}
		if(c==com_saveCancel)
		{
			midlet.setDisplayer(this.d);
		}
		if(c==com_del)
		{
		 	RecordStore RS = null;
			try
			{
   				RS = RecordStore.openRecordStore("BTBook",true);
				RecordEnumeration RE = RS.enumerateRecords(null,null,false);
   				while(RE.hasNextElement())
				{
					int n = RE.nextRecordId();
					byte[] b=RS.getRecord(n);
					String strId=null;
					try
					{
						DataInputStream dis=new DataInputStream(new ByteArrayInputStream(b));
						strId=dis.readUTF();   
					}
					catch(java.io.IOException e)
					{
						Alert alert=new Alert("错误","读取数据步骤一失败",null,AlertType.INFO);
						alert.setTimeout(3000);
						midlet.setDisplayer(alert);
					}

					// Adding "*" to the name keeps "Tale" from matching a record named "Tale2".
					// Only the first match is deleted, and the method returns at once. This keeps
					// the store and the list entry removed together in step.
					if(strId.startsWith(this.getString(this.getSelectedIndex())+"*"))
					{
						RS.deleteRecord(n);
						this.delete(this.getSelectedIndex());
						return;
					}
					
				}
			}
			catch(javax.microedition.rms.RecordStoreException e)
			{
			}
		}
		if(c==com_ReturnBookList)
		{
			midlet.setDisplayer(this);
		}
		if(c==com_savebook)
		{
			// The box is created once and reused. The later setString replaces whatever text it
			// held before.
			if(strText==null)
			{
				strText=new TextBox("保存文字",null,100000,TextField.ANY);
				strText.addCommand(com_saveOk);
				strText.addCommand(com_saveCancel);
				strText.setCommandListener(this);
			}
			strText.setString(this.strBookText);
			midlet.setDisplayer(strText);
			
		}
		if(c==com_saveOk)
		{
			if(NameForm==null)
			{
				NameForm=new Form("输入存储名字");
				NameForm.append(NameText);
				NameForm.addCommand(com_saveName);
				NameForm.addCommand(com_savestrCancel);
				NameForm.setCommandListener(this);
			}
			midlet.setDisplayer(NameForm);
			
		}
		if(c==com_saveName)
		{
			byte[] b=null;
			ByteArrayOutputStream barray=new ByteArrayOutputStream();
			try
			{
				// The name and text are joined with '*', the same name*body layout the list
				// loaders split on. writeUTF adds the two-byte length that their readUTF consumes.
				new DataOutputStream(barray).writeUTF(NameText.getString()+"*"+strText.getString());
				b=barray.toByteArray();
			}
			catch(java.io.IOException e)
			{
				Alert alert=new Alert("失败","保存文字失败",null,AlertType.INFO);
				alert.setTimeout(3000);
				midlet.setDisplayer(alert);
			}
			try
			{
				RecordStore RS = null;
   				RS=RecordStore.openRecordStore("mysavebook",
   		        true);
   				// addRecord never replaces a record. Saving twice under one name leaves two
   				// records with the same list name.
   				RS.addRecord(b,0,b.length);
   				RS.closeRecordStore();
				Alert alert=new Alert("成功","保存文字成功",null,AlertType.INFO);
				alert.setTimeout(3000);
				midlet.setDisplayer(alert);

			}
			catch(javax.microedition.rms.RecordStoreException e)
			{
				Alert alert=new Alert("失败","保存文字失败",null,AlertType.INFO);
				alert.setTimeout(3000);
				midlet.setDisplayer(alert);
			}

		}
		if(c==com_savestrCancel)
		{
			midlet.setDisplayer(strText);
		}
		
		if(c==com_ShowSavesTextList)
		{
			this.ShowBookList.deleteAll();
			RecordStore RS = null;
			try
			{
   				RS=RecordStore.openRecordStore("mysavebook",true);
				RecordEnumeration RE = RS.enumerateRecords(null,null,false);
   				while(RE.hasNextElement())
				{
					int n = RE.nextRecordId();
					byte[] b=RS.getRecord(n);
					String strId=null;
					try
					{
						DataInputStream dis=new DataInputStream(new ByteArrayInputStream(b));
						strId=dis.readUTF();   
					}
					catch(java.io.IOException e)
					{
						Alert alert=new Alert("错误","读取数据步骤一失败",null,AlertType.INFO);
						alert.setTimeout(3000);
						midlet.setDisplayer(alert);
					}
					for(int i=0;i<strId.length();i++)
					{
						if(strId.substring(i,i+1).equals("*"))
						{
							this.ShowBookList.append(strId.substring(0,i),null);
							break;
						}
					}
					// These calls sit inside the loop, so they repeat once per record. Re-adding a
					// command has no effect. With no saved fragments the list is never shown, and
					// the current screen stays.
					this.ShowBookList.addCommand(com_OpenSaveBookOk);
					this.ShowBookList.addCommand(OpenSaveBookDel);
					this.ShowBookList.addCommand(com_OpenSaveBookCancel);
					this.ShowBookList.setCommandListener(this);
					midlet.setDisplayer(this.ShowBookList);
				}
			}
			catch(javax.microedition.rms.RecordStoreException e)
			{
			}
		}
		if(c==com_OpenSaveBookOk)
		{
			RecordStore RS = null;
			try
			{
   				RS=RecordStore.openRecordStore("mysavebook",true);
				RecordEnumeration RE = RS.enumerateRecords(null,null,false);
   				while(RE.hasNextElement())
				{
					int n = RE.nextRecordId();
					byte[] b=RS.getRecord(n);
					String strId=null;
					try
					{
						DataInputStream dis=new DataInputStream(new ByteArrayInputStream(b));
						strId=dis.readUTF();   
					}
					catch(java.io.IOException e)
					{
						Alert alert=new Alert("错误","读取数据步骤一失败",null,AlertType.INFO);
						alert.setTimeout(3000);
						midlet.setDisplayer(alert);
					}
					for(int i=0;i<strId.length();i++)
					{
						if(strId.substring(i,i+1).equals("*"))
						{
							// This check has no break, but within a record only one '*' position
							// can give a prefix equal to the selected name. Across records, the
							// last match fills the text box.
							if(strId.substring(0,i).equals(this.ShowBookList.getString(this.ShowBookList.getSelectedIndex())))
							{
								strBookText=strId.substring(i+1,strId.length());
								strSaveTextBox.setString(strId.substring(i+1,strId.length()));
								strSaveTextBox.addCommand(com_OpenSaveBookTextCancel);
								strSaveTextBox.setCommandListener(this);
								midlet.setDisplayer(strSaveTextBox);
							}
						}
					}
					
				}
			}
			catch(javax.microedition.rms.RecordStoreException e)
			{
			}
		}
		if(c==OpenSaveBookDel)
		{
		 	RecordStore RS = null;
			try
			{
   				RS = RecordStore.openRecordStore("mysavebook",true);
				RecordEnumeration RE = RS.enumerateRecords(null,null,false);
   				while(RE.hasNextElement())
				{
					int n = RE.nextRecordId();
					byte[] b=RS.getRecord(n);
					String strId=null;
					try
					{
						DataInputStream dis=new DataInputStream(new ByteArrayInputStream(b));
						strId=dis.readUTF();   
					}
					catch(java.io.IOException e)
					{
						Alert alert=new Alert("错误","读取数据步骤一失败",null,AlertType.INFO);
						alert.setTimeout(3000);
						midlet.setDisplayer(alert);
					}

					// Deletes the first fragment named exactly as selected, then removes its list
					// entry. The match works the same way as in com_del.
					if(strId.startsWith(this.ShowBookList.getString(this.ShowBookList.getSelectedIndex())+"*"))
					{
						RS.deleteRecord(n);
						this.ShowBookList.delete(this.ShowBookList.getSelectedIndex());
						return;
					}
					
				}
			}
			catch(javax.microedition.rms.RecordStoreException e)
			{
			}
		}
		if(c==com_OpenSaveBookCancel)
		{
			midlet.setDisplayer(this);
		}
		if(c==com_OpenSaveBookTextCancel)
		{
			midlet.setDisplayer(this.ShowBookList);
		}
		if(c==com_SaveBookMarker)
		{
			// Asks for the bookmark name. The position it saves is whatever the fields hold when
			// com_SaveBookMarkerOk runs.
			if(BookMarkerNameForm==null)
			{
				BookMarkerNameForm=new Form("输入存储名字");
				BookMarkerNameForm.append(BookMarkerNameText);
				BookMarkerNameForm.addCommand(com_SaveBookMarkerOk);
				BookMarkerNameForm.addCommand(com_SaveBookMarkerCancel);
				BookMarkerNameForm.setCommandListener(this);
			}
			midlet.setDisplayer(BookMarkerNameForm);
			
		}
		if(c==com_OpenBookMarkerList)
		{
			this.ShowBookMarkerList.deleteAll();
			RecordStore RS = null;
			try
			{
   				RS=RecordStore.openRecordStore("mysavebookmarker",
       		       true);
				RecordEnumeration RE = RS.enumerateRecords(null,null,false);
   				while(RE.hasNextElement())
				{
					int n = RE.nextRecordId();
					byte[] b=RS.getRecord(n);
					String strId=null;
					try
					{
						DataInputStream dis=new DataInputStream(new ByteArrayInputStream(b));
						strId=dis.readUTF();   
					}
					catch(java.io.IOException e)
					{
						Alert alert=new Alert("错误","读取数据步骤一失败",null,AlertType.INFO);
						alert.setTimeout(3000);
						midlet.setDisplayer(alert);
					}
					for(int i=0;i<strId.length();i++)
					{
						if(strId.substring(i,i+1).equals("*"))
						{
							this.ShowBookMarkerList.append(strId.substring(0,i),null);
							break;
						}
					}
					// These calls also sit inside the loop, so an empty bookmark store shows
					// nothing. Unlike the fragment list, a store error here raises an alert.
					this.ShowBookMarkerList.addCommand(com_OpenBookMarkerOk);
					this.ShowBookMarkerList.addCommand(com_DelBookMarker);
					this.ShowBookMarkerList.addCommand(com_OpenBookMarkerCancel);
					this.ShowBookMarkerList.setCommandListener(this);
					midlet.setDisplayer(this.ShowBookMarkerList);
					
				}
			}
			catch(javax.microedition.rms.RecordStoreException e)
			{
				Alert alert=new Alert("错误","读取数据失败",null,AlertType.INFO);
				alert.setTimeout(3000);
				midlet.setDisplayer(alert);
			}

		}

		if(c==com_SaveBookMarkerOk)
		{
			// In the layout shown below, "end" is nFlagEnd, "recordId" is nID, "section" is nFlag
			// and "tail" is nEndLines. All of them are written as decimal text.
			byte[] b=null;
			ByteArrayOutputStream barray=new ByteArrayOutputStream();
			try
			{
				// record layout: name*end*recordId~section&tail
				new DataOutputStream(barray).writeUTF(this.BookMarkerNameText.getString()+"*"+nFlagEnd+"*"+nID+"~"+nFlag+"&"+nEndLines);
				b=barray.toByteArray();
			}
			catch(java.io.IOException e)
			{
				Alert alert=new Alert("失败","保存书签失败",null,AlertType.INFO);
				alert.setTimeout(3000);
				midlet.setDisplayer(alert);
			}
			try
			{
				RecordStore RS = null;
   				RS=RecordStore.openRecordStore("mysavebookmarker",true);
   				RS.addRecord(b,0,b.length);
   				RS.closeRecordStore();
				Alert alert=new Alert("成功","保存书签成功",null,AlertType.INFO);
				alert.setTimeout(3000);
				midlet.setDisplayer(alert);

			}
			catch(javax.microedition.rms.RecordStoreException e)
			{
				Alert alert=new Alert("失败","保存书签失败",null,AlertType.INFO);
				alert.setTimeout(3000);
				midlet.setDisplayer(alert);
			}
		}
		if(c==com_SaveBookMarkerCancel)
		{
			midlet.setDisplayer(this.d);
		}
		if(c==com_OpenBookMarkerOk)
		{
			RecordStore RS = null;
			try
			{
   				RS=RecordStore.openRecordStore("mysavebookmarker",true);
				RecordEnumeration RE = RS.enumerateRecords(null,null,false);
   				while(RE.hasNextElement())
				{
					int n = RE.nextRecordId();
					byte[] b=RS.getRecord(n);
					String strId=null;
					try
					{
						DataInputStream dis=new DataInputStream(new ByteArrayInputStream(b));
						strId=dis.readUTF();   
					}
					catch(java.io.IOException e)
					{
						Alert alert=new Alert("错误","读取数据步骤一失败",null,AlertType.INFO);
						alert.setTimeout(3000);
						midlet.setDisplayer(alert);
					}
					// Parses the selected bookmark, then reloads its book by record id rather than
					// by name. The book is found even if another book has the same name.
					String strEnd=null,strAddId=null,strRecordId=null,strTail=null,strSection=null;
					for(int i=0;i<strId.length();i++)
					{
						if(strId.substring(i,i+1).equals("*"))
						{
							if(strId.substring(0,i).equals(this.ShowBookMarkerList.getString(this.ShowBookMarkerList.getSelectedIndex())))
							{
								// Reading exactly one character after the '*' means "end" is taken
								// as a single character. The extra +1 in i+3 skips the second '*'.
								// For "ch1*0*5~120&8": i=3, strEnd="0", and strAddId="5~120&8".
								strEnd=strId.substring(i+1,i+2);
								strAddId=strId.substring(i+3,strId.length());
								for(int j=0;j<strAddId.length();j++)
								{
									if(strAddId.substring(j,j+1).equals("~"))
									{
										// This splits at the first '~'. For "5~120&8" it gives
										// strRecordId="5", and strAddId becomes "120&8".
										strRecordId=strAddId.substring(0,j);
										strAddId=strAddId.substring(j+1,strAddId.length());
										break;
									}
								}
								for(int j=0;j<strAddId.length();j++)
								{
									if(strAddId.substring(j,j+1).equals("&"))
									{
										// This splits at the first '&'. For "120&8" it gives
										// strSection="120" and strTail="8".
										strSection=strAddId.substring(0,j);
										strTail=strAddId.substring(j+1,strAddId.length());
										break;
									}
								}
								RecordStore RS2 = null;
								// This local hides the field of the same name. Opening a bookmark
								// leaves the field strBookText, and so the text com_savebook
								// loads, as it was.
								String strBookText=null;
								// Sets nID, so a bookmark saved from this canvas points at the
								// same book record again.
								nID=Integer.parseInt(strRecordId);
								try
								{
   									RS2=RecordStore.openRecordStore("BTBook",true);
   	            					// getRecord reads by record id directly. A bookmark whose book
   	            					// record was deleted ends in the "步骤二" error alert.
   	            					byte[] b2=RS2.getRecord(nID);
									RS2.closeRecordStore();
									try
									{
										DataInputStream dis=new DataInputStream(new ByteArrayInputStream(b2));
										strBookText=dis.readUTF();   
									}                                             
									catch(java.io.IOException e)
									{
										Alert alert=new Alert("错误","读取数据失败",null,AlertType.INFO);
										alert.setTimeout(3000);
										midlet.setDisplayer(alert);
									}
									// A leading "null" is stripped before the name is cut off at
									// the next step.
									if(strBookText.substring(0,4).equals("null"))
									{
										strBookText=strBookText.substring(4,strBookText.length());
									}
									
								}
								catch(javax.microedition.rms.RecordStoreException e)
								{
									Alert alert=new Alert("错误","读取数据步骤二失败",null,AlertType.INFO);
									alert.setTimeout(3000);
									midlet.setDisplayer(alert);
								}
								// Cuts at the first '*' to drop the book name. The canvas then
								// gets the body together with the section, end and tail strings,
								// unparsed.
								for(int j=0;j<strBookText.length();j++)
								{
									if(strBookText.substring(j,j+1).equals("*"))
									{
										strBookText=strBookText.substring(j+1,strBookText.length());
										this.d=new ShowBookCanvas(this,strBookText,strSection,strEnd,strTail);
										this.d.addCommand(com_savebook);
										this.d.addCommand(com_SaveBookMarker);
										this.d.addCommand(com_ReturnBookList);
										this.d.setCommandListener(this);
										midlet.setDisplayer(this.d);
										break;
									}
								}
							}
						}
					}
				}
			}
			catch(javax.microedition.rms.RecordStoreException e)
			{
			}
		}
		if(c==com_DelBookMarker)
		{
		 	RecordStore RS = null;
			try
			{
   				RS = RecordStore.openRecordStore("mysavebookmarker",true);
				RecordEnumeration RE = RS.enumerateRecords(null,null,false);
   				while(RE.hasNextElement())
				{
					int n = RE.nextRecordId();
					byte[] b=RS.getRecord(n);
					String strId=null;
					try
					{
						DataInputStream dis=new DataInputStream(new ByteArrayInputStream(b));
						strId=dis.readUTF();   
					}
					catch(java.io.IOException e)
					{
						Alert alert=new Alert("错误","读取数据步骤一失败",null,AlertType.INFO);
						alert.setTimeout(3000);
						midlet.setDisplayer(alert);
					}

					// Deletes the first bookmark named exactly as selected, using the same
					// name+"*" prefix match as com_del.
					if(strId.startsWith(this.ShowBookMarkerList.getString(this.ShowBookMarkerList.getSelectedIndex())+"*"))
					{
						RS.deleteRecord(n);
						this.ShowBookMarkerList.delete(this.ShowBookMarkerList.getSelectedIndex());
						return;
					}
					
				}
			}
			catch(javax.microedition.rms.RecordStoreException e)
			{
			}
			
		}
		if(c==com_OpenBookMarkerCancel)
		{
			midlet.setDisplayer(this);
		}
		if(c==com_InputSearchText)
		{
			// Re-adding the same commands on each visit has no effect.
			this.strSearchText.addCommand(com_SearchOk);
			this.strSearchText.addCommand(com_SearchCancel);
			this.strSearchText.setCommandListener(this);
			midlet.setDisplayer(this.strSearchText);
		}
		if(c==com_SearchOk)
		{
			// The search runs only in the book currently selected in this list. GetRMSText also
			// moves nID to that book's record.
			String strSearch=this.GetRMSText("BTBook",this.getString(this.getSelectedIndex()));
			this.strSearchBookText=strSearch;
			this.ShowSearchReturn.deleteAll();
			if(strSearch!=null)
			{
				// Every offset is tested, so overlapping hits are all listed: "aa" in "aaa"
				// matches at 0 and 1. An empty query matches at every offset. With no hits the
				// results list is not shown, and the query box stays on screen.
				for(int i=0;i<strSearch.length();i++)
				{
					if((i+this.strSearchText.getString().length()<=strSearch.length())&&(strSearch.substring(i,i+this.strSearchText.getString().length()).equals(this.strSearchText.getString())))
					{
						// The entry starts with "第", then the offset in decimal, then "个".
						// com_OpenSearchListSelect reads the offset back from between those two
						// characters.
						this.ShowSearchReturn.append("第"+i+"个字:"+strSearch.substring(i,i+this.strSearchText.getString().length()),null);
						this.ShowSearchReturn.addCommand(com_OpenSearchListSelect);
						this.ShowSearchReturn.addCommand(com_OpenBookMarkerCancel);
						this.ShowSearchReturn.setCommandListener(this);
						midlet.setDisplayer(ShowSearchReturn);
					}
				}
			}
		}
		if(c==com_SearchCancel)
		{
			midlet.setDisplayer(this);
		}
		if(c==com_OpenSearchListSelect)
		{
			String str=this.ShowSearchReturn.getString(this.ShowSearchReturn.getSelectedIndex());
			for(int i=0;i<str.length();i++)
			{
				// The digits contain no "个", so the first "个" always ends the offset. For the
				// entry "第37个字:..." it is at index 3, and substring(1,3) gives "37".
				if(str.substring(i,i+1).equals("个"))
				{
					// This local hides the field nFlag. Only nSearchFlag keeps the offset for
					// com_OpenSearch_Book.
					int nFlag=Integer.parseInt(str.substring(1,i));
					this.nSearchFlag=nFlag;
					// Shows at most 50 characters from the hit. For a 100-character text at offset
					// 10, remaining 90 gives substring(10,60). At offset 70, remaining 30 gives
					// substring(70,100).
					if(strSearchBookText.length()-nFlag>50)
					{
						this.ShowSearchstrTextBox.setString(strSearchBookText.substring(nFlag,nFlag+50));
					}
					else
					{
						this.ShowSearchstrTextBox.setString(strSearchBookText.substring(nFlag,strSearchBookText.length()));
					}
					this.ShowSearchstrTextBox.addCommand(com_OpenSearch_Book);
					this.ShowSearchstrTextBox.addCommand(com_ReturnSearchList);
					this.ShowSearchstrTextBox.setCommandListener(this);
					midlet.setDisplayer(this.ShowSearchstrTextBox);
					break;
				}
			}
		}
		if(c==com_ReturnSearchList)
		{
			midlet.setDisplayer(ShowSearchReturn);
		}
		if(c==com_OpenSearch_Book)
		{
			// Opens the canvas on the searched book's body at the chosen offset, with the same
			// three reading commands com_ok adds.
			this.d=new ShowBookCanvas(this,strSearchBookText,this.nSearchFlag);
							this.d.addCommand(com_savebook);
							this.d.addCommand(com_SaveBookMarker);
							this.d.addCommand(com_ReturnBookList);
							this.d.setCommandListener(this);
							midlet.setDisplayer(this.d);

		}
	}
	

}
