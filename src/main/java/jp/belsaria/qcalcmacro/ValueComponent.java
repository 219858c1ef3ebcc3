/*
 * Stores and reads computed macro values per page id and macro id.
 */
package jp.belsaria.qcalcmacro;

public interface ValueComponent {

	String getValue(String pageId, String macroId);

	void setValue(String pageId, String macroId, String value);

	void pageRemoved(String pageId);

}
