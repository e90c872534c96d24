// iText 5 API over OpenPDF (iText itself is AGPL and not used): iText's checked document error;
// PdfWriter.getInstance throws it in place of OpenPDF's unchecked one.
package com.itextpdf.text;

public class DocumentException extends Exception {
	public DocumentException(Exception cause) {
		super(cause);
	}
}
