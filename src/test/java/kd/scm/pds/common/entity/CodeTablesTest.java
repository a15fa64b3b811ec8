/*
 * Checks code lookups in the enums: an unknown question-type code gives a null name, and a null
 * code gives UNKNOW. Unknown source-type codes and names give empty strings. getValue matches the
 * constant name exactly, so a differently spelt name does not resolve.
 */
package kd.scm.pds.common.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.enums.QuestionTypeEnums;
import kd.scm.pds.common.enums.SourceTypeEnums;

/** The code tables of enums/ as fee, question, supplier-selection and import code look codes up. */
class CodeTablesTest extends JobTest {

    @Test
    void codesNamesAndFallbacks() {
        assertEquals("PUR_REPLY", QuestionTypeEnums.getName("2"));
        assertNull(QuestionTypeEnums.getName("8"));
        assertEquals(QuestionTypeEnums.PUR_PRICECLARIFY, QuestionTypeEnums.getEnums("7"));
        assertEquals(QuestionTypeEnums.UNKNOW, QuestionTypeEnums.getEnums(null));
        assertEquals("BID", SourceTypeEnums.getName("C010405"));
        assertEquals("", SourceTypeEnums.getName("C019999"));
        assertEquals("C010400", SourceTypeEnums.getValue("DIRECTPUR"));
        assertEquals("", SourceTypeEnums.getValue("DIRECT_PUR"));
    }
}
