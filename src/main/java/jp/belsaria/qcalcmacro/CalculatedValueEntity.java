/*
 * Active Objects entity, table QCALCVALUES, holding a computed value string keyed by page id and
 * macro id; @Preload loads every column at once.
 */
package jp.belsaria.qcalcmacro;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

@Table("QCALCVALUES")
@Preload
public interface CalculatedValueEntity extends Entity {
	String getPageId();

	void setPageId(String value);

	String getMacroId();

	void setMacroId(String value);

	String getValue();

	void setValue(String value);
}
