/*
 * Checks ImageHelper scaling and several static TextParser helpers by feeding fixed inputs and
 * comparing exact outputs. A 200x100 PNG is written and scaled by width, by height and by both;
 * the text tests cover shortening, break and list tags, word wrapping and bolding, search-string
 * parsing, sentence ranking and tag filtering.
 */
package com.ixnevel.trampoline.utilities;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ixnevel.trampoline.utilities.images.ImageHelper;
import com.ixnevel.trampoline.utilities.text.TextParser;

public class ImageAndTextTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void scaleImageByWidthHeightOrBoth() throws Exception {
		BufferedImage src = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		src.setRGB(10, 10, 0xff0000);
		File png = tmp.newFile("pic.png");
		ImageIO.write(src, "png", png);
		ImageHelper helper = new ImageHelper();
		// Width only: 50 out of 200 is a quarter, so the height 100 becomes 25.
		BufferedImage w = helper.scaleImage(png.getPath(), 50, 0);
		assertEquals(50, w.getWidth());
		assertEquals(25, w.getHeight());
		// Height only: 50 out of 100 is half, so the width 200 becomes 100.
		BufferedImage h = helper.scaleImage(png.getPath(), 0, 50);
		assertEquals(100, h.getWidth());
		assertEquals(50, h.getHeight());
		// When both are given the image takes exactly 40x30 and the 2:1 ratio is not kept.
		BufferedImage both = helper.scaleImage(png.getPath(), 40, 30);
		assertEquals(40, both.getWidth());
		assertEquals(30, both.getHeight());
	}

	@Test
	public void limitsBreaksListsAndWrapping() {
		// Counts sentences; the second sentence keeps its trailing space, and text with fewer
		// sentences than the limit comes back whole.
		assertEquals("One. Two. ", TextParser.limitLengthBySentence("One. Two. Three.", 2));
		assertEquals("One. Two", TextParser.limitLengthBySentence("One. Two", 5));
		assertEquals("a b", TextParser.limitLengthByWord("a b c d", 2));
		assertEquals("a b", TextParser.limitLengthByWord("a b", 5));
		assertEquals("a<br>\nb", TextParser.addBreakTags("a\nb"));
		// CRLF becomes LF and only a blank line starts a new item, so three lines form a single
		// <li>.
		assertEquals("<ol>\n<li>one\ntwo<br>\nthree</ol>\n", TextParser.addListTags("one\r\ntwo<br>\r\nthree", true));
		assertEquals("<ul>\n<li>x\n</ul>\n", TextParser.addListTags("x\r\n", false));
		assertEquals("<ul>\n<li>x\n<li>\ny</ul>\n", TextParser.addListTags("x\n\ny", false));
		// Matches inside longer words too, as "cats" shows.
		assertEquals("a [cat] and [cat]s", TextParser.wrapWord("a cat and cats", "cat", "[", "]"));
		assertEquals("<B>big</B> <B>red</B> dog", TextParser.boldWords("big red dog", new String[] { "big", "red" }));
		// $ and + are matched literally, not as regular-expression syntax.
		assertEquals("<B>$5</B> or <B>c++</B>", TextParser.boldWords("$5 or c++", new String[] { "$5", "c++" }));
		assertEquals("Hi there", TextParser.stripHTML("<p class=\"x\">Hi <b>there</b><br/></p>"));
		// Words over 4 characters are split every 4, and a space is added before the next word; a
		// limit of 0 leaves the text unchanged.
		assertEquals("abcd efgh ij  x", TextParser.spaceLongWords("abcdefghij x", 4));
		assertEquals("short", TextParser.spaceLongWords("short", 0));
	}

	/**
	 * Sorting makes the comparison independent of token order.
	 */
	private String sorted(String[] tokens) {
		Arrays.sort(tokens);
		return Arrays.asList(tokens).toString();
	}

	@Test
	public void searchStringsKeepQuotedPhrasesAndDropParticles() {
		// Particles "the" and "and" are dropped, the quoted phrase stays whole and the duplicate
		// "red" appears once.
		assertEquals("[big dog, red]", sorted(TextParser.parseSearchString("the \"big dog\" and red red")));
		// A lone particle is kept when nothing else remains.
		assertEquals("[the]", sorted(TextParser.parseSearchString("the")));
		// Particles are dropped regardless of case.
		assertEquals("[big]", sorted(TextParser.parseSearchString("\"big\" THE")));
		assertEquals("[big dog]", sorted(TextParser.parseSearchString("\"big dog")));
		// An unclosed quote still yields a phrase, empty quotes yield nothing, and spaces around a
		// quoted word are trimmed.
		assertEquals("[big, dog]", sorted(TextParser.parseSearchString("big \" dog \"\"")));
	}

	/**
	 * The timeout makes a sentence search that never ends fail instead of hanging.
	 */
	@Test(timeout = 10000)
	public void sentencesContainingWordsComeMostMatchesFirst() {
		String text = "The cat sat. A dog and a cat ran. Nothing here\nThe cat, the dog and the cat again.";
		String[] words = { "cat", "dog" };
		// Ranked by matches: the last sentence has 3 (cat, dog, cat), the second 2 and the first
		// 1; sentences split at periods and newlines and lose their final period.
		assertEquals(Arrays.asList("The cat, the dog and the cat again", "A dog and a cat ran", "The cat sat"),
				Arrays.asList(TextParser.getSentencesContaining(text, words, 0)));
		assertEquals(Arrays.asList("The cat, the dog and the cat again", "A dog and a cat ran"),
				Arrays.asList(TextParser.getSentencesContaining(text, words, 2)));
		// "cat" inside "concatenate" does not count, and an empty search word is ignored.
		assertEquals(0, TextParser.getSentencesContaining("concatenate", words, 0).length);
		assertEquals(1, TextParser.getSentencesContaining("The cat sat", new String[] { "", "cat" }, 0).length);
	}

	@Test
	public void safeHtmlKeepsOrDropsTheListedTags() {
		String in = "<p>Hi<SCRIPT src=x>alert(1)</SCRIPT> <B>bold</B> 3 > 2 <img src=y></p>";
		// With the inclusive list, SCRIPT and img tags go but the script text stays, and the bare
		// ">" is removed too.
		assertEquals("<p>Hialert(1) <B>bold</B> 3  2 </p>", TextParser.safeHTML(in, TextParser.DEFAULT_INCLUSIVE_HTML, true));
		// The tag with onclick and the JavaScript link are dropped while their closing tags
		// remain.
		assertEquals("<a href=\"/a\">a</a> b</b> c</a>", TextParser.safeHTML(
				"<a href=\"/a\">a</a> <b onclick=\"go()\">b</b> <a href=\"JavaScript:go()\">c</a>", TextParser.DEFAULT_INCLUSIVE_HTML, true));
		// With the exclusive list and false, this input is expected to come back unchanged.
		assertEquals("<p>Hialert(1) <B>bold</B> 3 > 2 <img src=y></p>",
				TextParser.safeHTML(in, TextParser.DEFAULT_EXCLUSIVE_HTML, false));
	}
}
