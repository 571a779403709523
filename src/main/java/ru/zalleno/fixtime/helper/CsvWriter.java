/*
 * Builds CSV text in memory for up to three columns, each of which can be left out or wrapped in
 * double quotes. writeHeader starts a fresh buffer with a line naming the separator and then the
 * header row, writeRow appends one line per call, and toString returns the text so far. The
 * separator and column settings must be set before writeHeader, and writeHeader must run before
 * writeRow, which otherwise has no buffer.
 */
package ru.zalleno.fixtime.helper;

public class CsvWriter {

  private StringBuilder buffer;

  private String firstHeader;
  private String secondHeader;
  private String thirdHeader;

  private boolean firstEnabled = true;
  private boolean secondEnabled = true;
  private boolean thirdEnabled = true;

  private boolean firstQuoted = true;
  private boolean secondQuoted = true;
  private boolean thirdQuoted = true;

  private String separator;

  @Override
  public String toString() {
    return buffer.toString();
  }

  /**
   * Every enabled field is followed by the separator, so lines end with one, e.g. ";" with all
   * three quoted gives "a";"b";"c"; and a disabled field adds nothing.
   */
  private void appendField(boolean isEnabled, boolean isQuoted, String text) {
    if(isEnabled) {
      if(isQuoted) {
        buffer.append("\"").append(text).append("\"");
      } else {
        buffer.append(text);
      }
      buffer.append(separator);
    }
  }

  public void writeHeader() {
    // Replaces the buffer, so calling it again discards rows already written.
    buffer = new StringBuilder();
    buffer.append("sep=").append(separator).append("\n");
    appendField(firstEnabled, firstQuoted, firstHeader);
    appendField(secondEnabled, secondQuoted, secondHeader);
    appendField(thirdEnabled, thirdQuoted, thirdHeader);
    buffer.append("\n");
  }

  public void writeRow(String firstValue, String secondValue, String thirdValue) {
    appendField(firstEnabled, firstQuoted, firstValue);
    appendField(secondEnabled, secondQuoted, secondValue);
    appendField(thirdEnabled, thirdQuoted, thirdValue);
    buffer.append("\n");
  }

  public void setFirstEnabled(boolean firstEnabled) {
    this.firstEnabled = firstEnabled;
  }

  public void setSecondHeader(String secondHeader) {
    this.secondHeader = secondHeader;
  }

  public void setSecondEnabled(boolean secondEnabled) {
    this.secondEnabled = secondEnabled;
  }

  public void setThirdHeader(String thirdHeader) {
    this.thirdHeader = thirdHeader;
  }

  public void setThirdEnabled(boolean thirdEnabled) {
    this.thirdEnabled = thirdEnabled;
  }

  public void setFirstHeader(String firstHeader) {
    this.firstHeader = firstHeader;
  }

  public void setSeparator(String separator) {
    this.separator = separator;
  }

  public void setFirstQuoted(boolean firstQuoted) {
    this.firstQuoted = firstQuoted;
  }

  public void setSecondQuoted(boolean secondQuoted) {
    this.secondQuoted = secondQuoted;
  }

  public void setThirdQuoted(boolean thirdQuoted) {
    this.thirdQuoted = thirdQuoted;
  }

}
