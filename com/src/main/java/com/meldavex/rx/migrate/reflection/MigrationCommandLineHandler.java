package com.meldavex.rx.migrate.reflection;

import com.meldavex.rx.messages.migration.ArgumentNotCompatibleError;
import com.meldavex.rx.messages.migration.DuplicatedOptionError;
import com.meldavex.rx.messages.migration.FileDoesNotExistWarningMsg;
import com.meldavex.rx.messages.migration.IncompatibleOptionsError;
import com.meldavex.rx.messages.migration.MissingRequiredOptionError;
import com.meldavex.rx.messages.migration.NoOptionsSpecifiedError;
import com.meldavex.rx.messages.migration.OptionRequiredError;
import com.meldavex.rx.messages.migration.ProductOptionBadArgumentError;
import com.meldavex.rx.messages.migration.UnrecognizedOptionError;
import com.meldavex.rx.messages.migration.UnrecognizedProductError;
import com.meldavex.rx.messages.migration.WrongOutputFilenameSuffixError;
import com.meldavex.rx.migrate.util.CommandLineParser;
import com.meldavex.rx.migrate.util.IConvertStringToFile;
import com.meldavex.rx.migrate.util.MigratableProduct;
import com.meldavex.rx.migrate.util.ParsingException;
import com.meldavex.rx.migrate.util.WildCardFileList;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Hands the raw command line arguments to CommandLineParser, validates the parsed options and
 * feeds the file specs in the command line options to the caller as java File objects.
 */
public class MigrationCommandLineHandler implements IConvertStringToFile {
  public static final Logger logger = LogManager.getLogger(RXMigrate.MIGRATION_LOGGER);
  private static final String PRODUCT_OPTION = "-product";
  private static final String ALL_OPTION = "-a";
  private static final String OUTPUT_OPTION = "-o";
  private static final String C_OPTION = "-c";
  private static final String S_OPTION = "-s";
	private static final String XC_OPTION = "-xc";
  private static final String K_OPTION = "-k";
  private static final String WD_OPTION = "-wd";
  private static final String DEBUG_OPTION = "-debug";

  private final CommandLineParser parser;

  private final CommandLineParser.Option productOption;
  private final CommandLineParser.Option allOption;
  private final CommandLineParser.Option outputOption;
  private final CommandLineParser.Option cOption;
  private final CommandLineParser.Option sOption;
	private final CommandLineParser.Option xcOption;
  private final CommandLineParser.Option kOption;
  private final CommandLineParser.Option wdOption;
  private final CommandLineParser.Option debugOption;

  private MigratableProduct product;

  private String outputFileName;

  private File workingDirectory;

  /**
   * Parsing happens here, but validation is left to checkArguments, which the caller must run
   * before trusting any option values.
   */
  public MigrationCommandLineHandler(String[] arguments) {
    parser = new CommandLineParser(arguments);
    productOption = parser.addOption(PRODUCT_OPTION);
    allOption = parser.addOption(ALL_OPTION);
    outputOption = parser.addOption(OUTPUT_OPTION);
    cOption = parser.addOption(C_OPTION);
    sOption = parser.addOption(S_OPTION);
		xcOption = parser.addOption(XC_OPTION);
    kOption = parser.addOption(K_OPTION);
    wdOption = parser.addOption(WD_OPTION);
    debugOption = parser.addOption(DEBUG_OPTION);
    parser.parse();
  }

  public String getOutputFileName() {
    return outputFileName;
  }

  public MigratableProduct getProduct() {
    return product;
  }

  public boolean isOptionA() {
    return allOption.isPresent();
  }

  public boolean isDebug() {
    return debugOption.isPresent();
  }

  @Override
  public String toString() {
    return parser.toString();
  }

  /**
   * The checks run in this order: duplicates, empty command line, unrecognized strings, then
   * product. The product must be resolved before the product-specific -k and -xc checks below can
   * be made.
   */
  public void checkArguments() throws ParsingException {
    checkForDuplicateOptions();

    checkForNoArguments();

    if (parser.getUnintroducedStrings().size() > 0) {
      throw new ParsingException(new UnrecognizedOptionError(parser.getUnintroducedStrings().get(0)));
    }

    validateProduct();

    // -k is only allowed for Reflection, and -xc is only allowed for Exceed.
    if (product == MigratableProduct.EXCEED && kOption.isPresent()) {
      throw new ParsingException(new ArgumentNotCompatibleError(kOption.getOptionIntroducer(), "Exceed"));
    }

    if (product == MigratableProduct.REFLECTION && xcOption.isPresent()) {
      throw new ParsingException(new ArgumentNotCompatibleError(xcOption.getOptionIntroducer(), "Reflection"));
    }

    // -a excludes -c, -s and -k but may be combined with -xc. Without -a, at least one of -c, -s,
    // -k or -xc is required.
    if (allOption.isPresent()) {
      allOption.ensureNoParameter();
      if (cOption.isPresent() || sOption.isPresent() || kOption.isPresent()) {
        throw new ParsingException(new IncompatibleOptionsError());
      }
    }
    else if (!(cOption.isPresent() || sOption.isPresent() || kOption.isPresent() || xcOption.isPresent())) {
      throw new ParsingException(new MissingRequiredOptionError());
    }

    if (!outputOption.isPresent()) {
      throw new ParsingException(new OptionRequiredError(outputOption.getOptionIntroducer()));
    }

    // The output option must have exactly one value, and it must end in ".rxd" with exactly that
    // case.
    outputOption.ensureSingleParameter();

    outputFileName = outputOption.getOptionValues().get(0);
    if (!outputFileName.endsWith(".rxd")) {
      throw new ParsingException(new WrongOutputFilenameSuffixError(outputFileName));
    }

    // Without -wd, workingDirectory stays null. A relative name then becomes new File(null, name),
    // which is the same as new File(name).
    if (wdOption.isPresent()) {
      wdOption.ensureSingleParameter();
      workingDirectory = new File(wdOption.getOptionValues().get(0));
    }

    if (debugOption.isPresent()) {
      debugOption.ensureNoParameter();
    }
  }

  /**
   * Any duplicated option is an error.
   * @throws com.meldavex.rx.migrate.util.ParsingException -- wrapper for a logging object identifying the problem
   */
  private void checkForDuplicateOptions() throws ParsingException {
    for (CommandLineParser.Option option : parser.getOptionList()) {
      if (option.getOptionCount() > 1) {
        throw new ParsingException(new DuplicatedOptionError(option.getOptionIntroducer()));
      }
    }
  }

  /**
   * At least one option must be specified.
   * @throws com.meldavex.rx.migrate.util.ParsingException -- wrapper for a logging object identifying the problem
   */
  private void checkForNoArguments() throws ParsingException {
    for (CommandLineParser.Option option : parser.getOptionList()) {
      if (option.getOptionCount() > 0) {
        return;
      }
    }
    throw new ParsingException(new NoOptionsSpecifiedError());
  }

  /**
   * This is public because the application calls it before checkArguments to choose the migrator;
   * calling it twice gives the same result. Without -product the product is Reflection.
   */
  public void validateProduct() throws ParsingException {
    if (productOption.getOptionCount() == 0){
      product = MigratableProduct.REFLECTION;
    }
    else {
      // A -product option with no value gets its own error before the single-parameter check.
      if (productOption.getOptionValues().size() == 0) {
        throw new ParsingException(new ProductOptionBadArgumentError());
      }
      productOption.ensureSingleParameter();

      final String rawValue = productOption.getOptionValues().get(0);
      // The value is upper-cased and must equal an enum constant name, so "exceed" selects EXCEED.
      final String value = rawValue.toUpperCase(Locale.getDefault());
      try {
        product = MigratableProduct.valueOf(value);
      }
      catch (IllegalArgumentException e) {
        throw new ParsingException(new UnrecognizedProductError(rawValue));
      }
    }
  }

  public List<File> getCOptionList(String suffix) {
    return validateFileList(cOption.getOptionValues(), suffix);
  }

  public List<File> getSOptionList(String suffix) {
    return validateFileList(sOption.getOptionValues(), suffix);
  }

  /**
   * The null suffix turns off wildcard expansion, so every -k entry is treated as a plain file
   * name.
   */
  public List<File> getKOptionList() {
    return validateFileList(kOption.getOptionValues(), null);
  }

  public List<File> getXCOptionList(String suffix) {
    return validateFileList(xcOption.getOptionValues(), suffix);
  }

  private List<File> validateFileList(List<String> list, @Nullable String suffix) {
    final List<File> result = new LinkedList<>();

    String wildcardSuffix = suffix == null ? null : "*"+suffix;
    for (String fileString : list) {

      if (wildcardSuffix != null && fileString.toLowerCase(Locale.getDefault()).endsWith(wildcardSuffix)) {
        result.addAll(wildCardFiles(fileString, suffix));
      }
      else {
        File file = convertStringToFile(fileString);

        if (!file.exists()) {
          logger.warn(new FileDoesNotExistWarningMsg(fileString).getMessage());
        }
        else {
          result.add(file);
        }
      }
    }
    return result;
  }

  /**
   *
   * @param fileName name of the file with a wildcard in place of its extension. The wildcard may be a string of any length.
   *                 e.g., "ABC.*" or "/ABC.*" or "/xyz/ABC.*"
   * @param extension a string that will be used to pick only certain files (those that end with this string) from
   *                  the results.
   * @return a list of all associated files in the directory that match.
   */
  public List<File> wildCardFiles(String fileName, String extension) {
    // Only the entry's parent directory and the extension are passed on, so the result is every
    // matching file in that directory.
    final File file = convertStringToFile(fileName);
    final File directory = file.getParent() == null ? file.getAbsoluteFile().getParentFile() : new File(file.getParent());
    return new WildCardFileList(extension).wildCardDirectory(directory);
  }

  /**
   *
   * @param dirName name of the directory in which we'll be looking for files. e.g., "user.home" or "/user/xyz"
   * @param extension a string that will be used to pick only certain files (those that end with this string) from
   *                  the results.
   * @return a list of all associated files in the directory that match.
   */
  public List<File> wildCardDirectory(String dirName, String extension) {
    return new WildCardFileList(extension).wildCardDirectory(convertStringToFile(dirName));
  }

  @Override
  public File convertStringToFile(String filename) {
    File file = new File(filename);

    if (!file.isAbsolute()) {
      file = new File(workingDirectory, filename);
    }

    return file;
  }
}
