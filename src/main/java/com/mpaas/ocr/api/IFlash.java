package com.mpaas.ocr.api;

/**
 * Flash control of the OCR camera.
 */
public interface IFlash {
    void toggleFlash();
}
