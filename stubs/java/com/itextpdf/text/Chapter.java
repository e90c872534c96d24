// iText 5 API over OpenPDF (iText itself is AGPL and not used): an OpenPDF chapter whose
// addSection answers the iText Section type.
package com.itextpdf.text;

public class Chapter extends com.lowagie.text.Chapter {
	public Chapter(int number) {
		super(number);
	}

	@Override
	public Section addSection(String title, int numberDepth) {
		Section section = new Section(title, numberDepth);
		add(section);
		return section;
	}
}
