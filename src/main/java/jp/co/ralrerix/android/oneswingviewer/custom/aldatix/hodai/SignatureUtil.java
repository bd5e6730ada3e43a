/*
 * Checks a license string against its signature by decrypting the Base64 signature with the
 * embedded RSA public key under PKCS#1 padding and comparing the result with the SHA-256 digest of
 * the license's UTF-8 bytes. The class holds no state: each call rebuilds the key and the cipher.
 * Every checked crypto or encoding exception turns into false.
 */
package jp.co.ralrerix.android.oneswingviewer.custom.aldatix.hodai;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Base64;

public class SignatureUtil {

	// 公開鍵 2048bits
	private static final String PUB_KEY =
			"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA5YE4mxGPVa/pD3hmBXYUKX1+tfIHwXx9"
					+ "3qqsPOgJpkesrkA9ixydZvYX42dKf7l0DGfsfbfvA/JWbAMMe93HP9q0UOAK/lhRm+f6LiMtWrO3"
					+ "Dn4OhJVGkzSWbfLty37oHde91x7guC/CXwaq6vgOlPkZJhVWPuknMX5bfK0fh2egdISqcuzFWgDO"
					+ "+nywJhd7wYevL8QTyTuGk+W6ojziqRVyDqDYxDE+Fojmgi03VCRyKa96cTu6NWCT+z9vkJjZ9rmV"
					+ "bHF2O1RD/2nd621SNSfeM84AqqRATS83LaSMn6+QcSHWonRU+RGALrTi6fd8jNasLxGd4vxbI1Qn"
					+ "kUX+8wIDAQAB";
	/**
	 * licenseの署名を検証する。
	 *   (署名はlicenseデータのsha256値を暗号化したもの)
	 * @param license ユーザが所持しているライセンス
	 * @param signature licenseの署名
	 * @return 署名が正しければtrue
	 */
	public static boolean checkSignature(String license, String signature) {
		boolean bResult = true;
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			// X509EncodedKeySpec expects DER SubjectPublicKeyInfo bytes, which PUB_KEY holds in
			// Base64.
			KeySpec publicKeySpec = new X509EncodedKeySpec(Base64.decodeBase64(PUB_KEY.getBytes()));
			PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, publicKey);

			// 署名データをデコード
			byte[] serverHash = cipher.doFinal(Base64.decodeBase64(signature.getBytes()));

			// licenseのハッシュ値を生成。
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] myHash = digest.digest(license.getBytes("UTF-8"));

			// Arrays.equals also compares lengths, so the decrypted block must be exactly the 32
			// digest bytes.
			if (Arrays.equals(myHash, serverHash)) {
				// 同じ。
				bResult = true;
			} else {
				// 異なる。今回は正しくないものは除外する
				bResult = false;
			}

		} catch (NoSuchAlgorithmException e) {
			// bResult starts true and only these catches or a hash mismatch set it to false.
			bResult = false;
		} catch (InvalidKeySpecException e) {
			bResult = false;
		} catch (NoSuchPaddingException e) {
			bResult = false;
		} catch (InvalidKeyException e) {
			bResult = false;
		} catch (IllegalBlockSizeException e) {
			bResult = false;
		} catch (BadPaddingException e) {
			bResult = false;
		} catch (UnsupportedEncodingException e) {
			bResult = false;
		}
		return bResult;
	}
}
