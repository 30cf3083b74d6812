package com.dravefen.scan.qrcode;

/**
 * Simple interface for adjusting text visually.
 */
interface Formatter {

  /**
   * Implementations return adjusted text for source, given a start offset.
   */
  CharSequence format(CharSequence source, int start);

}
