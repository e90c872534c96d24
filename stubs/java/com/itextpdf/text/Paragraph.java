// iText 5 API over OpenPDF (iText itself is AGPL and not used): an OpenPDF paragraph; add,
// setAlignment, setIndentationLeft and ALIGN_RIGHT are OpenPDF's.
package com.itextpdf.text;

public class Paragraph extends com.lowagie.text.Paragraph {
	public Paragraph() {
		super();
	}

	public Paragraph(String text) {
		super(text);
	}

	public Paragraph(String text, Font font) {
		super(text, font);
	}
}
