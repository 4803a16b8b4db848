/*
 * Two backend choices; ordinal() follows declaration order, so ALI_CLOUD is 0.
 */
package com.valmeza.ocr.lib.constants;

public enum ServiceType {
    ALI_CLOUD,
    ESAND_CLOUD
}
