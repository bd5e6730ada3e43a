/*
 * Two static string helpers: join concatenates array elements with no separator, and readText
 * drains a stream into memory in 4096-byte chunks, always closes it in finally, and decodes the
 * bytes as UTF-8.
 */
package jp.co.ralrerix.android.oneswingviewer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * Class		: class Utility
 * Description	: ユーティリティクラス
 */
public class Utility
{
	// 区切りなしで連結
	public static String join(String[] aParts)
	{
		StringBuilder sb = new StringBuilder();
		for (String part : aParts) {
			sb.append(part);
		}
		return sb.toString();
	}

	// ストリームをUTF-8テキストとして全て読み込んで閉じる
	public static String readText(InputStream aIn) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			byte[] b = new byte[4096];
			int n;
			while ((n = aIn.read(b)) > 0) {
				buf.write(b, 0, n);
			}
		} finally {
			aIn.close();
		}
		return buf.toString("UTF-8");
	}
}
