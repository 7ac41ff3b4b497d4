/*
 * Drives the GalroVo JavaFX window end to end with TestFX: each test launches the application
 * through FxToolkit, fills its text fields by index, picks a language in the combo box, clicks
 * buttons by their label and then checks the output area, the files written under the target
 * folder and what System.err received. The fields app, quelle and ziel are set per test, and the
 * application and its stages are torn down after each test so every test starts with a fresh
 * window. starteMitProjekt must run before the helpers that read ziel.
 */
package galroVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;

import javafx.application.Application;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

/**
 * Startet GalroVo wie sein Launcher und bedient es über die Controls seines Fensters.
 */
class GalroVoTest extends FxRobot {

	/**
	 * JUnit supplies a new temporary directory per test; the source project, the output folder and
	 * the fake home folder all live under it.
	 */
	@TempDir
	Path tmp;

	private Path quelle, ziel;
	private Application app;

	@BeforeAll
	static void primaryStage() throws Exception {
		// Runs once before all tests so that setupApplication has a primary stage to show the
		// application in.
		FxToolkit.registerPrimaryStage();
	}

	@AfterEach
	void aufraeumen() throws Exception {
		// Also called in the middle of startFuelltPfadfelder so that a second launch does not find
		// the first window still open.
		FxToolkit.cleanupApplication(app);
		FxToolkit.cleanupStages();
	}

	/** Legt einen Quellordner "projekt" mit einer markierten Datei im Unterordner "pkg" an und startet mit --file. */
	private void starteMitProjekt() throws Exception {
		quelle = Files.createDirectories(tmp.resolve("projekt"));
		Files.createDirectories(quelle.resolve("pkg"));
		// One comment line per language marker plus a class line; the generation tests expect the
		// marker of the chosen language to be removed and that line opened as a doc comment.
		Files.writeString(quelle.resolve("pkg/A.java"), String.join("\n",
				"/** <!-- $LANGUAGE=DE --> Deutscher Text",
				"/* <!-- $LANGUAGE=EN --> English text",
				"class A {}", ""));
		ziel = Files.createDirectories(tmp.resolve("ausgabe"));
		app = FxToolkit.setupApplication(GalroVo.class, "--file=" + quelle);
		// Field 1 holds the target folder; overwriting its default sends all output into ziel.
		setze(1, ziel.toString());
	}

	private TextField feld(int nr) {
		// The index follows the order of the query result; the tests use 0 for the source folder,
		// 1 for the target folder and 2 for the search term.
		List<TextField> felder = new ArrayList<>(lookup(".text-field").queryAllAs(TextField.class));
		return felder.get(nr);
	}

	private void setze(int feldNr, String text) {
		TextField feld = feld(feldNr);
		// interact runs the change on the FX application thread.
		interact(() -> feld.setText(text));
	}

	private void sprache(String sprache) {
		ComboBox<String> auswahl = lookup(".combo-box").queryComboBox();
		interact(() -> auswahl.getSelectionModel().select(sprache));
	}

	private TextArea ausgabeFeld() {
		return lookup(".text-area").queryAs(TextArea.class);
	}

	private String ausgabe() {
		return ausgabeFeld().getText();
	}

	private String docDatei(String sprache) throws IOException {
		// Output path is target/DocSource/<language>/src/<source folder name>/<relative path>,
		// e.g. DocSource/Deutsch/src/projekt/pkg/A.java.
		return Files.readString(ziel.resolve("DocSource/" + sprache + "/src/projekt/pkg/A.java"));
	}

	/** Fängt aus, was ein Klick auf die Konsole (System.err) schreibt. */
	private String konsoleBeiKlick(String button) {
		PrintStream alt = System.err;
		ByteArrayOutputStream puffer = new ByteArrayOutputStream();
		// Autoflush puts every write into the buffer at once; the finally block restores the old
		// stream even if the click throws.
		System.setErr(new PrintStream(puffer, true));
		try {
			clickOn(button);
		} finally {
			System.setErr(alt);
		}
		return puffer.toString();
	}

	@Test
	void startFuelltPfadfelder() throws Exception {
		app = FxToolkit.setupApplication(GalroVo.class, "--file=" + tmp);
		assertEquals(tmp.toString(), feld(0).getText());
		// Default target is the source folder plus separator plus "JavaDoc".
		assertEquals(tmp + File.separator + "JavaDoc", feld(1).getText());
		aufraeumen();

		// ohne --file: "Documents" fehlt, "Dokumente" wird genommen
		Path dokumente = Files.createDirectories(tmp.resolve("Dokumente"));
		String home = System.getProperty("user.home");
		// Home is redirected only around the launch and restored in finally so later tests see the
		// real value.
		System.setProperty("user.home", tmp.toString());
		try {
			app = FxToolkit.setupApplication(GalroVo.class);
		} finally {
			System.setProperty("user.home", home);
		}
		assertEquals(dokumente.toString(), feld(0).getText());
		assertEquals(dokumente + File.separator + "JavaDoc", feld(1).getText());
	}

	@Test
	void generiertBeideSprachen() throws Exception {
		starteMitProjekt();
		clickOn("JavaDoc Source generieren");

		assertEquals("/**  Deutscher Text\n/* <!-- $LANGUAGE=EN --> English text\nclass A {}\n", docDatei("Deutsch"));
		assertEquals("/* <!-- $LANGUAGE=DE --> Deutscher Text\n/**  English text\nclass A {}\n", docDatei("Englisch"));
		String text = ausgabe();
		assertTrue(text.startsWith("Erstelle Doc in Deutsch - - -"));
		// The English run is logged only after the German copy has finished.
		assertTrue(text.indexOf("Erstelle Doc in Englisch") > text.indexOf("kopieren abgeschlossen"));
		assertTrue(text.contains("kopiere Datei A.java\nkopieren abgeschlossen\n"));
		assertTrue(text.endsWith("Source für Doc vorbereitet.\n"));
	}

	@Test
	void generiertNurGewaehlteSprache() throws Exception {
		starteMitProjekt();
		sprache("Englisch");
		clickOn("JavaDoc Source generieren");

		assertTrue(docDatei("Englisch").startsWith("/* <!-- $LANGUAGE=DE -->"));
		assertFalse(Files.exists(ziel.resolve("DocSource/Deutsch")));
		assertFalse(ausgabe().contains("Erstelle Doc in Deutsch"));
	}

	@Test
	void loeschtDocSource() throws Exception {
		starteMitProjekt();
		clickOn("Doc-Source löschen");
		clickOn("JavaDoc Source generieren");

		assertFalse(Files.exists(ziel.resolve("DocSource")));
		// Delete was clicked first, yet the folder is gone at the end and its message comes after
		// the generation message.
		assertTrue(ausgabe().endsWith("Source für Doc vorbereitet.\nDoc-Source gelöscht.\n"));
	}

	@Test
	void fehlenderOrdnerSchreibtNichts() throws Exception {
		starteMitProjekt();
		setze(1, tmp.resolve("fehlt").toString());
		// A missing target folder is reported on System.err and is not created.
		assertTrue(konsoleBeiKlick("JavaDoc Source generieren").contains("Zielordner nicht gefunden!"));
		assertFalse(Files.exists(tmp.resolve("fehlt")));

		setze(0, tmp.resolve("fehlt").toString());
		setze(1, ziel.toString());
		assertTrue(konsoleBeiKlick("JavaDoc Source generieren").contains("Quellordner nicht gefunden!"));
		assertFalse(Files.exists(ziel.resolve("DocSource")));
		// Neither failed run writes to the output area.
		assertEquals("", ausgabe());
	}

	@Test
	void sucheLangUndKurz() throws Exception {
		starteMitProjekt();
		setze(2, "English");
		clickOn("Suche starten");
		// Long form: file header, tab-indented line number and matching line, a closing line, then
		// a blank line.
		assertEquals("durchsuche Datei A.java\n\t2: /* <!-- $LANGUAGE=EN --> English text\n\tSuche abgeschlossen\n\n", ausgabe());

		interact(ausgabeFeld()::clear);
		clickOn("Kurze Ausgabe");
		setze(2, "class");
		clickOn("Suche starten");
		// Short form after "Kurze Ausgabe": file name, line number, tab, matching line.
		assertEquals("A.java  -  3:\tclass A {}\n", ausgabe());

		setze(0, tmp.resolve("fehlt").toString());
		assertTrue(konsoleBeiKlick("Suche starten").contains("Quellordner nicht gefunden!"));
		// A missing source folder leaves the previous result in the output area.
		assertEquals("A.java  -  3:\tclass A {}\n", ausgabe());
	}

}
