// iText 5 API over OpenPDF (iText itself is AGPL and not used): an OpenPDF document; open, add,
// newPage, the metadata calls and close are OpenPDF's.
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {
	public Document() {
		super();
	}
}
