/*
 * Debug logger whose on or off switch is fixed at construction; when it is off, Log does nothing.
 */
package jp.co.ralrerix.android.oneswingviewer;

/*
 * Class		: class CLog
 * Description	: 有効な時だけandroid.util.Logへ出力するログクラス
 */
public class CLog
{
	private boolean mEnabled = false;

	public CLog(boolean aEnabled)
	{
		mEnabled = aEnabled;
	}

	public void Log(String aTag, String aMessage)
	{
		if (mEnabled) {
			android.util.Log.d(aTag, aMessage);
		}
	}
}
