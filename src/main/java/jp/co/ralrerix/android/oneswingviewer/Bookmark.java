/*
 * Value holder for one bookmark; AppData writes its four fields to JSON and rebuilds bookmarks
 * from them.
 */
package jp.co.ralrerix.android.oneswingviewer;

/*
 * Class		: class Bookmark
 * Description	: しおり (コンテンツ番号、ファイルID、アンカー、タイトル)
 */
public class Bookmark
{
	private int mContentNo;
	private String mFileId;
	private String mAnchor;
	private String mTitle;

	public Bookmark(int aContentNo, String aFileId, String aAnchor, String aTitle)
	{
		mContentNo = aContentNo;
		mFileId = aFileId;
		mAnchor = aAnchor;
		mTitle = aTitle;
	}

	public int getContentNo()		{ return mContentNo; }
	public String getFileId()		{ return mFileId; }
	public String getAnchor()		{ return mAnchor; }
	public String getTitle()		{ return mTitle; }
	/**
	 * Only the file ID and the title can change after construction; the content number and anchor
	 * stay fixed.
	 */
	public void setFileId(String aFileId)	{ mFileId = aFileId; }
	public void setTitle(String aTitle)		{ mTitle = aTitle; }
}
