/*
 * Names form-field editor types and sorts them into categories through static methods: base data,
 * multi-select base data, numbers, text, dates, date ranges and attachments. Each of the
 * thirty-four constants falls into exactly one category set, so a membership test classifies a
 * type unambiguously. A new constant that is placed in no set is left unclassified. Each method
 * builds a new HashSet on every call, so callers may change the result without affecting other
 * callers.
 */
package kd.scm.pds.common.constant;

import java.util.HashSet;
import java.util.Set;

public interface FieldTypeConstant {
	/**
	 * Set lookups compare these values by exact, case-sensitive string equality.
	 */
	static final String AMOUNTEDIT = "AmountEdit";
	static final String ATTACHMENTEDIT = "AttachmentEdit";
	static final String ATTACHMENTPANEL = "AttachmentPanel";
	static final String BASEDATAEDIT = "BasedataEdit";
	static final String BASEDATAPROPEDIT = "BasedataPropEdit";
	static final String BILLSTATUSEDIT = "BillStatusEdit";
	static final String CITYEDIT = "CityEdit";
	static final String COMBOEDIT = "ComboEdit";
	static final String DATEEDIT = "DateEdit";
	static final String DATERANGEEDIT = "DateRangeEdit";
	static final String DATETIMEEDIT = "DateTimeEdit";
	static final String DECIMALEDIT = "DecimalEdit";
	static final String FIELDEDIT = "FieldEdit";
	static final String ITEMCLASSEDIT = "ItemClassEdit";
	static final String ITEMCLASSTYPEEDIT = "ItemClassTypeEdit";
	static final String LARGETEXTEDIT = "LargeTextEdit";
	static final String MAINORGEDIT = "MainOrgEdit";
	static final String MULBASEDATAEDIT = "MulBasedataEdit";
	static final String MULCOMBOEDIT = "MulComboEdit";
	static final String ORGEDIT = "OrgEdit";
	static final String QTYEDIT = "QtyEdit";
	static final String TEXTEDIT = "TextEdit";
	static final String UNITEDIT = "UnitEdit";
	static final String USEREDIT = "UserEdit";
	static final String GROUPEDIT = "GroupEdit";
	static final String BIGINTEDIT = "BigintEdit";
	static final String MATERIELEDIT = "MaterielEdit";
	static final String CURRENCYEDIT = "CurrencyEdit";
	static final String ADMINDIVISIONEDIT = "AdmindivisionEdit";
	static final String ADDRESSEDIT = "AddressEdit";
	static final String ASSISTANTEDIT = "AssistantEdit";
	static final String EMAILEDIT = "EmailEdit";
	static final String TELEPHONEEDIT = "TelephoneEdit";
	static final String INTEGEREDIT = "IntegerEdit";
	/**
	 * 多选基础资料
	 * @return
	 */
	static Set<String> getMulBasedataType(){
		// MulBasedataEdit appears only in this set, not in getBasedataType. Static interface
		// methods are not inherited, so these must be called as FieldTypeConstant.getX() even from
		// implementing classes.
		Set<String> typeSet = new HashSet<String>();
    	typeSet.add(MULBASEDATAEDIT);
    	return typeSet;
    }
	/**
	 * 所有基础资料类型
	 * @return
	 */
    static Set<String> getBasedataType(){
    	// BasedataPropEdit and MulBasedataEdit are not in this set; BasedataPropEdit is classed as
    	// text.
    	Set<String> typeSet = new HashSet<String>();
    	typeSet.add(BASEDATAEDIT);
    	typeSet.add(MATERIELEDIT);
    	typeSet.add(CURRENCYEDIT);
    	typeSet.add(UNITEDIT);
    	typeSet.add(GROUPEDIT);
    	typeSet.add(ORGEDIT);
    	typeSet.add(MAINORGEDIT);
    	typeSet.add(USEREDIT);
    	typeSet.add(CITYEDIT);
    	typeSet.add(ADMINDIVISIONEDIT);
    	typeSet.add(ADDRESSEDIT);
    	typeSet.add(ITEMCLASSEDIT);
    	typeSet.add(ASSISTANTEDIT);
    	return typeSet;
    }
    /**
     * 数值类型
     * @return
     */
    static Set<String> getNumberType(){
    	// Decimal-style editors and integer-style ones such as BigintEdit and IntegerEdit are all
    	// classed as numbers.
    	Set<String> typeSet = new HashSet<String>();
    	typeSet.add(DECIMALEDIT);
    	typeSet.add(QTYEDIT);
    	typeSet.add(AMOUNTEDIT);
    	typeSet.add(BIGINTEDIT);
    	typeSet.add(INTEGEREDIT);
    	return typeSet;
    }
    /**
     * 文本类型
     * @return
     */
    static Set<String> getTextType(){
    	// ComboEdit, MulComboEdit, BillStatusEdit and BasedataPropEdit count as text here, as do
    	// EmailEdit and TelephoneEdit.
    	Set<String> typeSet = new HashSet<String>();
    	typeSet.add(TEXTEDIT);
    	typeSet.add(LARGETEXTEDIT);
    	typeSet.add(BILLSTATUSEDIT);
    	typeSet.add(COMBOEDIT);
    	typeSet.add(MULCOMBOEDIT);
    	typeSet.add(FIELDEDIT);
    	typeSet.add(ITEMCLASSTYPEEDIT);
    	typeSet.add(BASEDATAPROPEDIT);
    	typeSet.add(EMAILEDIT);
    	typeSet.add(TELEPHONEEDIT);
    	return typeSet;
    }
    /**
     * 日期类型
     * @return
     */
    static Set<String> getDateType(){
    	// DateRangeEdit is not included here; getDateRangeType returns it instead.
    	Set<String> typeSet = new HashSet<String>();
    	typeSet.add(DATEEDIT);
    	typeSet.add(DATETIMEEDIT);
    	return typeSet;
    }
    /**
     * 日期区间
     * @return
     */
    static Set<String> getDateRangeType(){
    	Set<String> typeSet = new HashSet<String>();
    	typeSet.add(DATERANGEEDIT);
    	return typeSet;
    }
    /**
     * 附件 附件面板
     * @return
     */
    static Set<String> getAttachType(){
    	// Both the attachment field and the attachment panel are treated as attachments.
    	Set<String> typeSet = new HashSet<String>();
    	typeSet.add(ATTACHMENTEDIT);
    	typeSet.add(ATTACHMENTPANEL);
    	return typeSet;
    }

}
