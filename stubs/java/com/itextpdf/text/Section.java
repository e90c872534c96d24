// iText 5 API over OpenPDF (iText itself is AGPL and not used): an OpenPDF section, made by
// Chapter.addSection; add is OpenPDF's.
package com.itextpdf.text;

public class Section extends com.lowagie.text.Section {
	Section(String title, int numberDepth) {
		super(new com.lowagie.text.Paragraph(title), numberDepth);
	}
}
