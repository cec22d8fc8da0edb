// Stand-in for the Baidu OCR ID card result (never produced: there is no recognition server).
package com.baidu.ocr.sdk.model;

public class IDCardResult {
}
