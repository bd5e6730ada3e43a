package jp.co.ralrerix.android.oneswingviewer;

/*
 * Interface	: interface Const
 * Description	: 画面クラス共通の定数インタフェース
 */
public interface Const
{
}
