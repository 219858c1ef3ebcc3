/*
 * Request body for a formula edit, with every field read as a string.
 */
package jp.belsaria.qcalcmacro.rest;

public class Params {
    public String pageId;
    public String macroId;
    public String formula;
}
