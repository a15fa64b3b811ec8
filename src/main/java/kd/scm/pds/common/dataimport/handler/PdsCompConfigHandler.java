/*
 * Reuses all import behaviour of PdsDynamicObjHandler unchanged and declares no members.
 */
package kd.scm.pds.common.dataimport.handler;

public class PdsCompConfigHandler extends PdsDynamicObjHandler {
}
