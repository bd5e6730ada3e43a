/*
 * Holds the service endpoint URLs as public static non-final Strings, so any code can reassign
 * them; Ui reads URL_APKDOWNLOAD when the user accepts a download.
 */
package jp.co.ralrerix.android.oneswingviewer.custom.giinyouran;

/**	
 * 定数クラス
 */
public class Consts {
	public static String URL_AUTH                 = "https://service.example/viewer/licence2.php";
	public static String URL_GETLEATESTAPPVERSION = "https://service.example/viewer/getLatestAppVersion.php"; 
	public static String URL_GETLEATESTCONTENSVERSION = "https://service.example/viewer/getLatestContentsVersion.php";
	public static String URL_APKDOWNLOAD          = "http://download.example/books";
}
