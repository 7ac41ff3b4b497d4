/*
 * Provides a JavaFX window that prepares per-language copies of a Java source tree for Javadoc and
 * searches that tree for text. init sets the path separator. start then builds the controls, wires
 * the buttons and fills the folder fields from the launch parameters, in that order. The generate
 * button runs parseDoc and the search button runs a search. Both walk the source folder
 * recursively through parseDir, which hands each file to a FileParser: parseJavaDocFile writes a
 * toggled copy and searchFile lists matching lines. All progress is appended to one shared
 * read-only text area.
 */
package galroVo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javafx.application.Application;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

public class GalroVo extends Application {
	
	// Eingabefelder
	private TextField tfInputFile, tfOutputFile, tfSearch;
	// Ausgabebereich
	private TextArea cmdOut;
	// Button
	private Button inputFileBtn, outputFileBtn, startJavaDocBtn, searchBtn;
	// Checkboxen
	private ComboBox<String> languageSelection;
	/**
	 * kurzeAusgabe switches searchFile between a block per file and one self-describing line per
	 * match; deleteDocSource makes parseDoc remove the DocSource tree after preparing it.
	 */
	private CheckBox deleteDocSource, kurzeAusgabe;
	
	/**
	 * Separator used to build every path string; init fills it from the system property, falling
	 * back to File.separator when the property is absent.
	 */
	private String FILE_SEP;
	
	public static void main(String[] args) {
		launch(args);
	}
	
	@Override
	public void init() throws Exception {
		
		super.init();
		
		// System-Optionen
		FILE_SEP = System.getProperty("file.separator");
		if(FILE_SEP == null) {
			FILE_SEP = File.separator;
		}

	}
	
	@Override
	public void start(Stage primaryStage) throws Exception {
		
		BorderPane root = new BorderPane();
		
		
		// createRoot must run first: setActions and setArgs dereference the controls it assigns to
		// the fields.
		createRoot(root);
		setActions();
		
		setArgs();
		
		Scene sc = new Scene(root, 990, 610);
		primaryStage.setScene(sc);
		primaryStage.setTitle("JavaDoc Parser");
		
		primaryStage.show();
		
	}
	
	
	private void setArgs() {
		
		// Named parameters come from launch arguments of the form --file=path.
		Map<String, String> args = getParameters().getNamed();
		
		
		// Default start folder is Documents under the home folder, then Dokumente, then the home
		// folder itself; e.g. with only /home/u/Dokumente present the default is
		// /home/u/Dokumente.
		File file = new File(System.getProperty("user.home") + FILE_SEP + "Documents");
		if(!file.isDirectory()) {
			file = new File(System.getProperty("user.home") + FILE_SEP + "Dokumente");
			if(!file.isDirectory()) {
				file = new File(System.getProperty("user.home"));
			}
		}

		String initFile = args.getOrDefault("file", file.getAbsolutePath());
		
		tfInputFile.setText(initFile);
		// The output field is derived from the input, e.g. /home/u/Documents becomes
		// /home/u/Documents/JavaDoc; parseDoc only proceeds once that folder exists.
		tfOutputFile.setText(initFile + FILE_SEP + "JavaDoc");
		
		
		
	}
	
	
	private void setActions() {
		
		inputFileBtn.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				
				String oldDir = tfInputFile.getText();
				// Null means the dialog was cancelled or failed, so the field keeps its text.
				File ordner = ordnerWaehlen(oldDir);
				if(ordner != null) {
					
					tfInputFile.setText(ordner.getAbsolutePath());
					
				}				
				
			}
		});
		
		
		outputFileBtn.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				
				String oldDir = tfOutputFile.getText();
				File ordner = ordnerWaehlen(oldDir);
				if(ordner != null) {
					
					tfOutputFile.setText(ordner.getAbsolutePath());
					
				}			
				
			}
		});
		
		
		startJavaDocBtn.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				
				try {
					// A missing source or output folder ends here as a stack trace on the error
					// stream; nothing is written to cmdOut.
					parseDoc();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		});
		
		
		searchBtn.setOnAction(e -> {
			
			File sourceDir = new File(tfInputFile.getText());
			
			if(!sourceDir.isDirectory()) {
				// The exception is only built to print the message with a stack trace; the search
				// does not run.
				Exception ex = new IOException("Quellordner nicht gefunden!");
				ex.printStackTrace();
				return;
			}
			
			// No target is passed, so parseDir creates no folders and searchFile gets a target it
			// ignores; the third argument is the search text.
			parseDir(sourceDir, null, tfSearch.getText(), this::searchFile);
			
		});
		
	}
	
	
	/**
	 * Prints every line of source that contains search, numbering lines from 1; an empty search
	 * text matches every line. Short output writes e.g. "A.java  -  12:\tint x;" with the line
	 * trimmed. Long output writes a header, tab-indented "12: " lines and a closing line per file.
	 */
	private void searchFile(File source, File target, String search) {
		
		try (BufferedReader in = new BufferedReader(new FileReader(source))) {
			
			if(!kurzeAusgabe.isSelected())
				cmdOut.appendText("durchsuche Datei " + source.getName() + "\n");
			String zeile;
			int zeilenNr = 1;
			while((zeile = in.readLine()) != null) {
				
				if(zeile.contains(search)) {
					
					if(!kurzeAusgabe.isSelected())
						cmdOut.appendText("\t" + zeilenNr + ": " + zeile + "\n");
					else
						cmdOut.appendText(source.getName() + "  -  " + zeilenNr + ":" +  "\t" + zeile.trim() + "\n");
					
				}

				// Counted for every line, matching or not, so numbers match the file's own line
				// numbers.
				zeilenNr += 1;
				
			}
			
			if(!kurzeAusgabe.isSelected())
				cmdOut.appendText("\tSuche abgeschlossen\n\n");
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Reads both folders from the text fields and fails with an IOException before writing
	 * anything if either is not a directory.
	 */
	private void parseDoc() throws IOException {
		
		File sourceDir = new File(tfInputFile.getText());
		File docDir = new File(tfOutputFile.getText());
		
		if(!sourceDir.isDirectory()) {
			throw new IOException("Quellordner nicht gefunden!");
		}
		
		if(!docDir.isDirectory()) {
			throw new IOException("Zielordner nicht gefunden!");
		}
		
		
		String language = languageSelection.getSelectionModel().getSelectedItem();
		// "Deutsch & Englisch" is the only item containing "&": it runs a German pass here, then
		// switches language so the shared code below makes the English pass.
		if(language.contains("&")) {
			
			language = "Deutsch";			
			// Each pass writes under output/DocSource/<language>/src/<source folder name>, e.g. a
			// source folder proj gives DocSource/Deutsch/src/proj; both passes read the unchanged
			// source.
			File docSource = new File(docDir, FILE_SEP + "DocSource" + FILE_SEP + language + FILE_SEP + "src" + FILE_SEP + sourceDir.getName());
			docSource.mkdirs();
			
			cmdOut.appendText("Erstelle Doc in " + language + " - - - - - - - - - - - - - - - - - - - - - - - - - - - -\n\n");
			parseDir(sourceDir, docSource, language, this::parseJavaDocFile);
			language = "Englisch";
			
		}
		
		File docSource = new File(docDir, FILE_SEP + "DocSource" + FILE_SEP + language + FILE_SEP + "src" + FILE_SEP + sourceDir.getName());
		docSource.mkdirs();
		
		cmdOut.appendText("Erstelle Doc in " + language + " - - - - - - - - - - - - - - - - - - - - - - - - - - - -\n\n");
		parseDir(sourceDir, docSource, language, this::parseJavaDocFile);
		
		cmdOut.appendText("Source für Doc vorbereitet.\n");
		
		if(deleteDocSource.isSelected()) {
			// Removes the copies of both passes together, since they share the DocSource parent.
			deleteDir(new File(docDir, "DocSource"));
			cmdOut.appendText("Doc-Source gelöscht.\n");
		}
					
	}
	
	
	/**
	 * Mirrors the folder tree of source under target, creating each subfolder before recursing,
	 * and calls fp for every regular file with its mirrored target. A null target, as in the
	 * search, stays null down the recursion, so no folders are created. listFiles returns null
	 * when source is not a readable directory, and then nothing happens.
	 */
	private void parseDir(File source, File target, String search, FileParser fp) {
		
		if(source.listFiles() == null)
			return;
		
		for(File file : source.listFiles()) {
			if(file.isDirectory()) {
				
				File newTarget = null;
				if(target != null) {
				    newTarget = new File(target, file.getName());
				    newTarget.mkdir();
				}
				
				parseDir(file, newTarget, search, fp);
				
			}
			else {
				
				// Every file is passed regardless of extension, so parseJavaDocFile copies
				// non-Java files too, line by line.
				fp.parseFile(file, new File(target, file.getName()), search);
				
			}
		}
		
	}
	
	
	/**
	 * Copies source to target line by line, toggling the language-marked comments for the given
	 * language; any other language value copies lines unchanged.
	 */
	private void parseJavaDocFile(File source, File target, String language) {
		
		try (BufferedReader in = new BufferedReader(new FileReader(source));
				PrintWriter out = new PrintWriter(new FileWriter(target))) {
			
			cmdOut.appendText("kopiere Datei " + source.getName() + "\n");
			String zeile;
			while((zeile = in.readLine()) != null) {
				
				if(zeile.contains("$LANGUAGE=DE")) {
					if(language.equals("Deutsch")) {
						zeile = zeile.replace("<!-- $LANGUAGE=DE -->", "");
						
						if(!zeile.contains("/**")) {
							zeile = zeile.replace("/*", "/**");
						}						
						
					} else if(language.equals("Englisch")) {
						zeile = zeile.replace("/**", "/*");
					}
				} else if (zeile.contains("$LANGUAGE=EN")) {
					if(language.equals("Deutsch")) {
						zeile = zeile.replace("/**", "/*");
					} else if(language.equals("Englisch")) {
						zeile = zeile.replace("<!-- $LANGUAGE=EN -->", "");
						
						if(!zeile.contains("/**")) {
							zeile = zeile.replace("/*", "/**");
						}
						
					}
				}
				
				// println ends every line with the platform line separator, whatever the source
				// file used.
				out.println(zeile);
				
			}
			
			cmdOut.appendText("kopieren abgeschlossen\n\n");
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Deletes children depth-first so each folder is empty when its own delete runs; path has to
	 * be an existing directory for listFiles to return entries.
	 */
	private void deleteDir(File path) {
		
		for(File file : path.listFiles()) {
			
			if(file.isDirectory())
				deleteDir(file);
			
			file.delete();
			
		}
		
		path.delete();
		
	}
	
	
	/**
	 * Opens a folder dialog starting at startDir if it is a folder, at its parent if it is an
	 * existing file, otherwise at the dialog's default; returns null on cancel or if showing the
	 * dialog throws.
	 */
	private File ordnerWaehlen(String startDir) {
		
		DirectoryChooser dc = new DirectoryChooser();
		dc.setTitle("Datei oder Ordner wählen");
		
		File startOrdner = new File(startDir);
		if(startOrdner.exists() && startOrdner.isDirectory()) {
			
			dc.setInitialDirectory(startOrdner);
			
		} else if(startOrdner.exists()) {
			
			dc.setInitialDirectory(startOrdner.getParentFile());
			
		}
		
		File ordner = null;
		try {
			ordner = dc.showDialog(null);
		} catch (Exception e) {
			return null;
		}
		
		
		return ordner;
		
	}
	
	
	private void createRoot(BorderPane root) {
		
		// Controls initialisieren
		
		VBox center = new VBox();
		
		Label inputFileL = new Label("Quellcode auswählen:");
		HBox inputFileSection = createInputFileSection();
		
		Label outputFileL = new Label("Speicherort für JavaDoc wählen:");
		HBox outputFileSection = createOutputFileSection();
		
		HBox languageSection = createLanguageSection();
		
		HBox searchSection = createSearchSection();
		
		// cmdOut is the log shared by every action; it is read-only and grows vertically to take
		// the remaining space.
		cmdOut = new TextArea("");
		cmdOut.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		cmdOut.setEditable(false);
		VBox.setVgrow(cmdOut, Priority.ALWAYS);
		
		// jetzt alles zusammen setzen
		
		center.getChildren().addAll(inputFileL, inputFileSection, outputFileL, outputFileSection, languageSection, searchSection, cmdOut);
		center.setSpacing(5);
		center.setPadding(new Insets(30));
		
		root.setCenter(center);
		
		
	}
	
	
	private HBox createLanguageSection() {
		
		HBox languageSection = new HBox();
		
		Label languageL = new Label("Sprache:");
		languageSelection = new ComboBox<>();
		languageSelection.getItems().addAll("Deutsch", "Englisch", "Deutsch & Englisch");
		// Index 2 preselects "Deutsch & Englisch", the choice parseDoc handles with two passes.
		languageSelection.getSelectionModel().select(2);
		
		deleteDocSource = new CheckBox("Doc-Source löschen");
		
		startJavaDocBtn = new Button("JavaDoc Source generieren");
		
		
		// The tfSearch and searchBtn assigned here are replaced by createSearchSection, which
		// createRoot calls afterwards, so setActions and the search use only those later controls.
		tfSearch = new TextField("TODO");
		searchBtn = new Button("Suche starten");
		
		
		languageSection.setSpacing(20);
		languageSection.setAlignment(Pos.CENTER_LEFT);
		languageSection.getChildren().addAll(languageL, languageSelection, deleteDocSource, startJavaDocBtn);
		languageSection.setPadding(new Insets(20,0,10,0));
		
		return languageSection;
		
	}
	
	
	private HBox createSearchSection() {
		
		HBox searchSection = new HBox();
		
		Label searchL = new Label("Source durchsuchen nach:");
		tfSearch = new TextField("TODO");
		kurzeAusgabe = new CheckBox("Kurze Ausgabe");
		
		searchBtn = new Button("Suche starten");
		
		searchSection.setSpacing(20);
		searchSection.setAlignment(Pos.CENTER_LEFT);
		searchSection.getChildren().addAll(searchL, tfSearch, kurzeAusgabe, searchBtn);
		searchSection.setPadding(new Insets(10,0,20,0));
		
		return searchSection;
		
	}
	
	
	private HBox createInputFileSection() {
		
		HBox fileSection = new HBox();
		
		tfInputFile = new TextField();
		tfInputFile.setMaxSize(Double.MAX_VALUE, 30);
		tfInputFile.setMinWidth(300);
		
		inputFileBtn = new Button("Suchen");
		inputFileBtn.setMaxHeight(30);		
		
		// SOMETIMES lets the text field take the extra row width while the button keeps its size.
		HBox.setHgrow(tfInputFile, Priority.SOMETIMES);		
		
		fileSection.setSpacing(20);
		
		fileSection.getChildren().addAll(tfInputFile, inputFileBtn);
		
		return fileSection;
		
		
	}
	
	
	private HBox createOutputFileSection() {
		
		
		HBox fileSection = new HBox();
		
		tfOutputFile = new TextField();
		tfOutputFile.setMaxSize(Double.MAX_VALUE, 30);
		tfOutputFile.setMinWidth(300);
		
		outputFileBtn = new Button("Suchen");
		outputFileBtn.setMaxHeight(30);
		

		HBox.setHgrow(tfOutputFile, Priority.SOMETIMES);
		
		fileSection.setSpacing(20);
		
		fileSection.getChildren().addAll(tfOutputFile, outputFileBtn);
		
		
		return fileSection;
		
		
	}
	
	
	/**
	 * Common signature for the per-file actions passed to parseDir as method references,
	 * searchFile and parseJavaDocFile; the third argument is the search text or the language name.
	 */
	public interface FileParser {
		
		public void parseFile(File source, File target, String search);
		
	}
	
}
