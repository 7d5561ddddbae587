/*
 * Runs a command-line tool that parses the arguments in two passes. The first pass checks them
 * against a small option set to find the action and an optional configDir; main then builds an
 * option set for that action and parses the same arguments again. Site actions change the site
 * list through BookmarkManager and applySiteOptions. Copy, move, delete and sync need a registered
 * license, turn the arguments into one task through buildTransferTask and resolveLocation, and run
 * it in a TaskQueue with QueueRunner. Config, license and encrypt/decrypt actions hand their
 * values to AppContext or FileCipher. State is shared through AppContext2.context(),
 * AppContext.get() and the static OptionBuilder.
 */
package dalrinex.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.logging.LogManager;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

import unnamed.ParsedArgs;
import unnamed.ArgParser;
import unnamed.DefaultArgParser;
import unnamed.UsagePrinter;
import unnamed.CommandOption;
import unnamed.OptionBuilder;
import unnamed.OptionSet;
import unnamed.FileCipher;
import unnamed.Endpoint;
import unnamed.SyncJob;
import unnamed.FtpSite;
import unnamed.FileEntry;
import unnamed.RemoteFile;
import unnamed.AppContext;
import unnamed.AppContext2;
import unnamed.LocalComputer;
import unnamed.MailSettings;
import unnamed.BookmarkManager;
import unnamed.AppDirs;
import unnamed.TransferMessage;
import unnamed.QueueRunner;
import unnamed.OptionsItem;
import unnamed.TaskQueue;
import unnamed.NumberParser;

/**
 * Commander and entry to start DalriNex by the command line input.
 * Also supports to manipulate the sites list.
 *
 */
public class Commander 
{
    /**
     * Shared logger for this class. Most status lines in main are written both here and to
     * standard output, so console users and the log see the same text.
     */
    private static Log log = LogFactory.getLog(Commander.class);
    
    /**
     * Joined with "/" into the argName of the generic action option, so the usage text printed
     * after the first pass lists every action. The dispatch in main compares against these same
     * literal strings, so a name added here only changes that usage text until main gets a
     * matching branch.
     */
    private static String[] actionNames = {            
        "addSite", "listSites", "editSite", "deleteSite",            
        "copy", "move", "sync", "delete", 
        "registerLicense", "releaseLicense",
        "config",
        "encrypt", "decrypt" };
	/**
	 * One parser serves every pass. It is an instance field, so the static main reaches it through
	 * the Commander instance it creates.
	 */
	private ArgParser argParser = new DefaultArgParser();
    
    /**
     * Builds the "action" option. With null, argName becomes the full action list, such as
     * "addSite/listSites/.../decrypt", for the first-pass usage text. With a name, argName is just
     * that name, so the usage for one action shows only that action. Apart from argName, the two
     * branches make the same calls.
     */
    private static CommandOption actionOption(String actionName) 
    {
        CommandOption option = null;
        
        // OptionBuilder is driven through static calls, and build() takes no arguments, so it
        // reads what the preceding name/argName/description/finish calls set. Each option's
        // sequence must therefore end in build() before the next option starts.
        if (actionName == null) {
            OptionBuilder.name("action");
            OptionBuilder.argName(NumberParser.join(Arrays.asList(actionNames), "/"));
            OptionBuilder.description("Input the action type");
            OptionBuilder.finish();
            option = OptionBuilder.build();
        } else {
            OptionBuilder.name("action");
            OptionBuilder.argName(actionName);
            OptionBuilder.description("Input the action type");
            OptionBuilder.finish();
            option = OptionBuilder.build();            
        }
        
        return option;
    }
    
    /**
     * Built from a name and a description only, with no finish() before build(), unlike the
     * options given an argName. Each action branch in main checks hasOption("help") itself, except
     * the encrypt/decrypt branch, which never reads it.
     */
    private static CommandOption helpOption()
    {
        OptionBuilder.name("help");
        OptionBuilder.description("Show the command line usage for an action");        
        return OptionBuilder.build();
    }
    
    /**
     * Shared by the first pass and most action sets, so configDir is accepted wherever it appears.
     * main reads it only after the first pass, through joinArgValues.
     */
    private static CommandOption configDirOption()
    {
        OptionBuilder.name("configDir");
        OptionBuilder.argName("PATH_TO_CONFIG_DIRECTORY");
        OptionBuilder.description("Config home directory's path");
        OptionBuilder.finish();
        return OptionBuilder.build();
    }
    
    /**
     * Every usage printout goes through here under the program name "commander". Passing a
     * different OptionSet is what makes the text specific to the first pass or to one action.
     */
    private static void printUsage(OptionSet optionSet) 
    {        
        new UsagePrinter().print("commander", optionSet, true);
    }
    
    /*
     * Apply the parsed option values to the FtpSite
     * */
    private static void applySiteOptions(ParsedArgs cl, boolean requireAll, FtpSite site)
    {
        // siteId is required in both modes. With requireAll (addSite), protocol is required too,
        // and a missing host or port falls back to FtpSite.defaultHost or defaultPort for the
        // protocol just set, with "" and 21 as the fallback arguments. With requireAll false
        // (editSite), only the options supplied overwrite fields of the loaded site, and the rest
        // keep their stored values.
        if (!cl.hasOption("siteId")) 
            throw new IllegalArgumentException("Missing option siteId");
        
        // This also runs in edit mode. editSite looked the site up by this same value, so writing
        // it again leaves the ID unchanged.
        site.setSiteId(cl.getValue("siteId"));
        
        if (requireAll && !cl.hasOption("protocol")) 
            throw new IllegalArgumentException("Missing option protocol");
        
        // protocol must be set before the host and port defaults below, because they are derived
        // from site.getProtocol().
        if (cl.hasOption("protocol")) site.setProtocol(cl.getValue("protocol"));
        
        if (cl.hasOption("host")) {
            site.setHost(cl.getValue("host"));
        } else if (requireAll) {
            site.setHost(FtpSite.defaultHost(site.getProtocol(), ""));
        }
        
        if (cl.hasOption("port")) {
            // Integer.parseInt throws NumberFormatException on text such as "abc". That exception
            // reaches the generic catch in main, which logs it, and the bookmark call after this
            // method never runs.
            site.setPort(Integer.parseInt(cl.getValue("port")));
        } else if (requireAll) {
            site.setPort(FtpSite.defaultPort(site.getProtocol(), 21));
        }
        
        if (cl.hasOption("username")) site.setUsername(cl.getValue("username"));
        if (cl.hasOption("password")) site.setPassword(cl.getValue("password"));
        
        if (cl.hasOption("enableLocalEncryption")) {
            // Only "true", ignoring case, enables encryption. Any other supplied value, such as
            // "yes" or "1", explicitly disables it, while leaving the option out keeps the current
            // setting.
            if (cl.getValue("enableLocalEncryption").equalsIgnoreCase("true")) {
                site.setLocalEncryption(true);
            } else {
                site.setLocalEncryption(false);
            }
        }
        
        if (cl.hasOption("localEncryptionPassword")) {
            site.setLocalEncryptionPassword(cl.getValue("localEncryptionPassword"));
        }
    }
    
    /**
     * Resolve the site and the file or directory path given by the arguments.
     */
    private FileEntry resolveLocation(ParsedArgs cl,
                    String siteArgName, String fileArgName, String dirArgName)
    {
        // Resolves a site option and exactly one of a file or directory option into a FileEntry.
        // The ID "MyComputer" maps to the LocalComputer singleton, and any other ID must be in the
        // AppContext2 sites map. main clears that map at startup and fills it with
        // loadSites(false) before calling here, so lookups only see saved sites.
        if (!cl.hasOption(siteArgName)) 
            throw new IllegalArgumentException("Missing option " + siteArgName);
        
        String siteId = cl.getValue(siteArgName);
        Endpoint endpoint = null;
        
        if ("MyComputer".equals(siteId)) {
            endpoint = LocalComputer.getInstance();
        } else {
            // A null result means the ID is unknown. The message names the argument, such as
            // sourceSite, rather than the ID that was given.
            FtpSite fetchedSite = AppContext2.context().getSites().get(siteId);
            if (fetchedSite != null) {
                endpoint = fetchedSite;
            } else {
                throw new IllegalArgumentException("Cannot find the site ID for argument " + siteArgName);
            }
        }
                
        // Enforces exactly one of the pair. For example, giving both sourceFile and sourceDir, or
        // neither, throws before any entry is built.
        if (cl.hasOption(fileArgName) && cl.hasOption(dirArgName)) {
            throw new IllegalArgumentException("Cannot have both " + fileArgName + " and " + dirArgName + " arguments");
        } else if (!cl.hasOption(fileArgName) && !cl.hasOption(dirArgName)) {
            throw new IllegalArgumentException("One argument should be available among " + fileArgName + " and " + dirArgName);
        }
                
        // build a local file entity if the endpoint is the local computer
        if (endpoint instanceof LocalComputer) {
            if (cl.hasOption(fileArgName)) {
                // Local files and directories both go through FileEntry.fromFile. Unlike the
                // remote branch below, no type is set. Multi-token paths are rejoined with spaces
                // by joinArgValues.
                return FileEntry.fromFile(new File(joinArgValues(cl, fileArgName)));
            } else {
                return FileEntry.fromFile(new File(joinArgValues(cl, dirArgName)));
            }            
        }
        
        // This cast holds because a LocalComputer endpoint has already returned above, and the
        // only other value assigned to endpoint is an FtpSite.
        FtpSite fetchedSite = (FtpSite)endpoint;

        if (cl.hasOption(fileArgName)) {
            // On a remote site, the file option gives type 1 and the directory option gives type
            // 2. That is the only difference between the two branches.
            RemoteFile file = RemoteFile.create(fetchedSite, joinArgValues(cl, fileArgName));
            file.setType((short) 1);                    
            return file;
        } else {            
            RemoteFile dir = RemoteFile.create(fetchedSite, joinArgValues(cl, dirArgName));
            dir.setType((short) 2);
            return dir;
        }
    }
    
    /**
     * Turns parsed arguments into one task for the given action. copy and move build a
     * TransferMessage with a source and a target. delete builds one with code 2 and only a source.
     * sync returns an OptionsItem, which is usable as a TransferMessage, carrying a configured
     * SyncJob in its options field. The source is resolved before the action is examined, so
     * errors in the source options surface first for every action.
     */
    private TransferMessage buildTransferTask(ParsedArgs cl, String actionName)
    {
        FileEntry source = this.resolveLocation(cl, "sourceSite", "sourceFile", "sourceDir");
        
        if ("copy".equals(actionName) || "move".equals(actionName)) {
            TransferMessage task = new TransferMessage();
            task.setSource(source);
            
            // A file source needs targetFile and a directory source needs targetDir. For example,
            // sourceFile with targetDir throws here. The check runs before the target is resolved,
            // so this message wins over any target lookup error.
            if ((cl.hasOption("sourceFile") && !cl.hasOption("targetFile"))
                || (cl.hasOption("sourceDir") && !cl.hasOption("targetDir"))) {
                
                throw new IllegalArgumentException("Source and target type are not consistent");
            }
            
            FileEntry toFile = this.resolveLocation(cl, "targetSite", "targetFile", "targetDir");            
            task.setTarget(toFile);
            // Every copy or move started from the command line gets overwrite mode 5. No option
            // changes it.
            task.setOverwriteMode((short) 5);
                
            // A remote, encrypted target on a site with local encryption must name a path ending
            // in ".aes". For example, "/backup/a.txt" is rejected and "/backup/a.txt.aes" is
            // accepted. Local targets and sites without local encryption skip the check.
            if (toFile.isRemote() && toFile.isEncrypted()) {
                FtpSite site = (FtpSite)toFile.getSite();
                
                if (site.isLocalEncryption() && !toFile.getPath().endsWith(".aes")) {
                    throw new IllegalArgumentException("Target site requires local encryption while the target file doesn't end with .aes");
                }                
            }                
            
            // Code 16 is set only when getOperation() returns 3 and the siteLocalSite flag was
            // given. In every other case the task keeps the code it was constructed with.
            if (task.getOperation() == 3 && cl.hasOption("siteLocalSite")) {
                task.setCode((short) 16);
            }
            
            // A move is the same task as a copy, with the move flag added after all checks.
            if ("move".equals(actionName)) {
                task.setMove(true);
            }
            
            return task;
        } else if ("delete".equals(actionName)) {
            TransferMessage task = new TransferMessage();
            // A delete uses code 2 and has no target. main does not even register the target
            // options when the action is delete.
            task.setCode((short) 2);
            task.setSource(source);
            
            return task;
        } else if ("sync".equals(actionName)) {
            // For sync, the OptionsItem first holds the source and target. They are copied into
            // the SyncJob as left and right files further down.
            OptionsItem optionItem = new OptionsItem();
            optionItem.setSource(source);
            
            // The same file/directory consistency rule as copy and move, checked before the target
            // is resolved.
            if ((cl.hasOption("sourceFile") && !cl.hasOption("targetFile"))
                || (cl.hasOption("sourceDir") && !cl.hasOption("targetDir"))) {
                
                throw new IllegalArgumentException("Source and target type are not consistent");
            }                     
            
            FileEntry toFile = this.resolveLocation(cl, "targetSite", "targetFile", "targetDir");
            optionItem.setTarget(toFile);
            
            SyncJob task = new SyncJob();
            
            // The match is case-sensitive: L2R maps to 2, R2L to 1 and Both to 0. A missing option
            // also gives 2, the same as L2R, while an unrecognised value such as "l2r" throws.
            if (cl.hasOption("mirrorDir")) {
                String mirrorDir = cl.getValue("mirrorDir");
                
                if ("L2R".equals(mirrorDir)) {
                    task.setMirrorDirection(2);
                } else if ("R2L".equals(mirrorDir)) {
                    task.setMirrorDirection(1);
                } else if ("Both".equals(mirrorDir)) {
                    task.setMirrorDirection(0);
                } else {
                    throw new IllegalArgumentException("mirrorDir argument met unknown argument value: " + cl.getValue("mirrorDir"));
                }
            } else {
                task.setMirrorDirection(2);
            }
            
            // Defaults when an option is absent: includeSubDir true, followSymLink false,
            // deleteUnnessary false, ignoreDate true, compareContent false and overwriteWhenMirror
            // true. When present, Boolean.parseBoolean turns anything other than "true", ignoring
            // case, into false.
            task.setIncludeSubdirectories(cl.hasOption("includeSubDir") ?
                            Boolean.parseBoolean(cl.getValue("includeSubDir")) : true);
            
            task.setFollowSymLink(cl.hasOption("followSymLink") ?
                            Boolean.parseBoolean(cl.getValue("followSymLink")) : false);
            
            // The flag is stored inverted. If it is absent, caseInsensitive is false. "true" gives
            // false, "false" gives true, and any non-boolean text such as "yes" parses as false
            // and so also gives true.
            task.setCaseInsensitive(!cl.hasOption("caseSensitive") ? false :
                            !Boolean.parseBoolean(cl.getValue("caseSensitive")));
            
            task.setDeleteUnmatched(cl.hasOption("deleteUnnessary") ? 
                            Boolean.parseBoolean(cl.getValue("deleteUnnessary")) : false);
            
            task.setIgnoreDate(cl.hasOption("ignoreDate") ? 
                            Boolean.parseBoolean(cl.getValue("ignoreDate")) : true);
            
            task.setCompareContents(cl.hasOption("compareContent") ? 
                            Boolean.parseBoolean(cl.getValue("compareContent")) : false);
            
            task.setOverwriteModified(cl.hasOption("overwriteWhenMirror") ? 
                            Boolean.parseBoolean(cl.getValue("overwriteWhenMirror")) : true);
            
            // other parameters
            if (cl.hasOption("includePattern")) {
                // Both pattern options are passed as the raw string. Splitting the comma-separated
                // list described in the usage text is left to SyncJob.
                task.setIncludePatterns(cl.getValue("includePattern"));
            }
            
            if (cl.hasOption("excludePattern")) {
                task.setExcludePatterns(cl.getValue("excludePattern"));
            }
            
            // Supplying a number switches the date filter on, with time unit 0 and the parsed
            // count. A non-numeric value throws NumberFormatException out to main.
            if (cl.hasOption("lastModifiedWithin")) {
                task.setFilterLastModified(true);
                task.setTimeUnit(0);
                task.setLastModifiedWithin(Integer.parseInt(cl.getValue("lastModifiedWithin")));
            }
            
            // For sync, siteLocalSite only sets a flag on the job. copy and move instead set code
            // 16 when the operation condition holds.
            if (cl.hasOption("siteLocalSite")) {                    
                task.setSiteLocalSite(true);
            }

            // These are the same objects that were resolved into source and toFile above.
            task.setLeftFile(optionItem.getSource());
            task.setRightFile(optionItem.getTarget());
            // The job is attached through the public options field, not a setter.
            optionItem.options = task;
                    
            return optionItem;
        } else {
            // main only calls this for copy, move, delete and sync, so this branch is reached only
            // by other callers.
            throw new IllegalArgumentException("Unknown action type: " + actionName);
        }
    }    
    
    /**
     * Run the command
     */
    public static void main(String[] args) 
    {
    	// The SAX XMLReader is created before AppContext.init. A failure is logged, the assignment
    	// is skipped, and startup goes on.
    	try {  
            // Configure XML Reader
    	    AppContext2.xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
    	} catch (SAXException e) {
    	    Commander.log.error(e);
        } catch (ParserConfigurationException e) {
            Commander.log.error(e);
        } catch (FactoryConfigurationError e) {
            Commander.log.error(e);
        }
    	
        // Initialize Application
    	AppContext.init();    	
    	
    	// After init, the context is marked initialized and its sites map is emptied, so no site
    	// can be resolved until BookmarkManager.loadSites fills it again. The license user and
    	// master key are then set to fixed strings.
    	AppContext2.context().setInitialized(true);
    	AppContext2.context().getSites().clear();
    	AppContext2.context().licenseUser = "CrossFTPsample.user";
    	AppContext.get().setMasterKey("MASTER_KEY_PLACEHOLDER");
    	
    	// The instance is needed for argParser and for the instance methods resolveLocation and
    	// buildTransferTask.
    	Commander cmd = new Commander();
        String action = null;
                        
        // The first-pass set holds only action, help and configDir. Unlike the later passes, it is
        // parsed with the three-argument parse form and false.
        OptionSet main = new OptionSet();
        
        // main argument of action type
        main.add(Commander.actionOption(null));
        main.add(Commander.helpOption());
        main.add(Commander.configDirOption());
        
        try {            
            ParsedArgs cl = cmd.argParser.parse(main, args, false);            
            // Without an action, main prints the first-pass usage and returns before logging is
            // configured or anything else is initialized.
            if (cl.hasOption("action")) {
                action = cl.getValue("action");                
            } else {
                System.out.println("Missing action type.");
                Commander.printUsage(main);
                return;
            }
            
            if (cl.hasOption("configDir")) {
                // The config home is set before the logging file is looked up, before
                // initApplication, and before the DALRINEX_CONFIG_HOME line is printed. This makes
                // the chosen path the one reported below.
                AppDirs.setConfigHome(Commander.joinArgValues(cl, "configDir"));
            }
            
            // Load logging configuration for Commander
            try (FileInputStream in = new FileInputStream(AppDirs.getLoggingConfigFile())) {
                // try-with-resources closes the stream. Any logging-config failure is only
                // printed, and startup continues with the existing logging setup.
                LogManager.getLogManager().readConfiguration(in);
            } catch (SecurityException e) {            
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {            
                e.printStackTrace();
            }
            
            // Initialize Application
            AppDirs.initApplication();
            
            // print product and license information
            StringBuilder msgBuilder = new StringBuilder();            
            // The version line combines the context's version with a fixed build string and goes
            // to both the log and standard output.
            msgBuilder.append("Product Version: ").append(AppContext2.context().version).append(" ");
            msgBuilder.append("1.97.1");
                                    
            Commander.log.info(msgBuilder.toString());
            System.out.println(msgBuilder.toString());

            // A registered type 4 prints name, email and license count. A registered type 3 prints
            // name and email, and passes licenseCount to new Date as milliseconds for a "Valid
            // until" line unless it equals Long.MAX_VALUE. Other registered types print nothing
            // more, and unregistered prints a single line.
            if (AppContext2.context().registered == true) {
                if (AppContext2.context().licenseType == 4) {
                    System.out.println("Registered Enterprise License");                    
                    System.out.println("Name/Organization: " + AppContext2.context().licenseName);
                    System.out.println("Email: " + AppContext2.context().licenseEmail);
                    System.out.println("Number of License: " + AppContext2.context().licenseCount);
                } else if (AppContext2.context().licenseType == 3) {
                    DateFormat df = AppContext.get().getDateFormat();
                    System.out.println("Evaluation Enterprise License");                    
                    System.out.println("Name: " + AppContext2.context().licenseName);
                    System.out.println("Email: " + AppContext2.context().licenseEmail);
                    
                    if (AppContext2.context().licenseCount < Long.MAX_VALUE) {
                        System.out.println("Valid until: " + df.format(new Date(AppContext2.context().licenseCount)));
                    }
                }
            } else {
                System.out.println("Unregistered License");
            }
            
            // A missing java.version or os.name is replaced with placeholder text. The other
            // properties are appended as returned, so a missing one shows up as the text "null".
            String javaVersion = System.getProperty("java.version");
            if (javaVersion == null) javaVersion = "Unknown";
            // The same builder is reused, so each block first resets its length to 0.
            msgBuilder.setLength(0);
            msgBuilder.append("Java: ").append(javaVersion).append("; ");
            msgBuilder.append(System.getProperty("java.vm.name"));
            Commander.log.info(msgBuilder.toString());
            System.out.println(msgBuilder.toString());
            
            msgBuilder.setLength(0);
            msgBuilder.append("Java Vendor: ").append(System.getProperty("java.vm.vendor"));            
            Commander.log.info(msgBuilder.toString());
            System.out.println(msgBuilder.toString());
            
            msgBuilder.setLength(0);
            String osname = System.getProperty("os.name");
            if (osname == null) osname = "Unknwon";
            msgBuilder.append("Operating System: ").append(osname);
            msgBuilder.append(" version ");
            msgBuilder.append(System.getProperty("os.version"));
            msgBuilder.append(" running on ").append(System.getProperty("os.arch")).append("; ");
            msgBuilder.append(System.getProperty("file.encoding")).append("; ");
            msgBuilder.append(Locale.getDefault().toString());            
            Commander.log.info(msgBuilder.toString());
            System.out.println(msgBuilder.toString());
            
            // The absolute path is printed so the user can see which config directory this run
            // actually uses.
            String configHome = AppDirs.getConfigHome().getAbsolutePath();
            msgBuilder.setLength(0);
            msgBuilder.append("DALRINEX_CONFIG_HOME: ").append(configHome); 
            Commander.log.info(msgBuilder.toString());
            System.out.println(msgBuilder.toString());
                        
            // encrypt and decrypt build their own set without configDir. Both password and file
            // are needed, and the file path is rejoined from its tokens with spaces before
            // FileCipher processes it in place by path.
            if ("encrypt".equals(action) || "decrypt".equals(action)) {
                OptionSet cryptOptions = new OptionSet();
                
                cryptOptions.add(Commander.actionOption(action));
                cryptOptions.add(Commander.helpOption());
                
                OptionBuilder.name("password");
                OptionBuilder.argName("PASSWORD");
                OptionBuilder.description("Input the encryption PASSWORD");
                OptionBuilder.finish();
                cryptOptions.add(OptionBuilder.build());
                
                OptionBuilder.name("file");
                OptionBuilder.argName("FILE");
                OptionBuilder.description("Encrytped FILE path");
                OptionBuilder.finish();
                cryptOptions.add(OptionBuilder.build());
                
                // The same full argument array is parsed again, now against the crypt-specific
                // set.
                cl = cmd.argParser.parse(cryptOptions, args);                
                if (cl.hasOption("password") && cl.hasOption("file")) {                
                    if ("encrypt".equals(action)) {
                        String password = cl.getValue("password");
                        String filePath = Commander.joinArgValues(cl, "file");
                        System.out.println("Processing file: " + filePath);
                        FileCipher.encrypt(password, filePath);
                    } else if ("decrypt".equals(action)) {
                        String password = cl.getValue("password");
                        String filePath = Commander.joinArgValues(cl, "file");
                        System.out.println("Processing file: " + filePath);
                        FileCipher.decrypt(password, filePath);
                    } else {
                        System.out.println("Invalid action: " + action);
                    }
                } else {
                    // Only the first missing input is reported, checked in the order action,
                    // password, file, and then the crypt usage is printed.
                    if (!cl.hasOption("action")) System.out.println("error: action input is missing.");
                    else if (!cl.hasOption("password")) System.out.println("error: password input is missing.");
                    else if (!cl.hasOption("file")) System.out.println("error: file input is missing.");
                    
                    Commander.printUsage(cryptOptions);
                }
            } else if ("listSites".equals(action) || "addSite".equals(action) ||
	                  "editSite".equals(action) || "deleteSite".equals(action)) {                    
                // One set covers all four site actions, so listSites and deleteSite also accept
                // the connection options even though they ignore them.
                OptionSet siteOptions = new OptionSet();
                
                siteOptions.add(Commander.actionOption(action));
                siteOptions.add(Commander.helpOption());
                siteOptions.add(Commander.configDirOption());
                                    
                OptionBuilder.name("siteId");
                OptionBuilder.argName("SiteID");
                OptionBuilder.description("ID name of the site");
                OptionBuilder.finish();
                siteOptions.add(OptionBuilder.build());
                
                OptionBuilder.name("protocol");
                OptionBuilder.argName("Protocol");
                OptionBuilder.description("protocol of the site");
                OptionBuilder.finish();
                siteOptions.add(OptionBuilder.build());
                
                OptionBuilder.name("username");
                OptionBuilder.argName("UserName/AccessKey");
                OptionBuilder.description("User name (FTP/WebDav) or access key (S3/Amazon Glacier/Google Storage)");
                OptionBuilder.finish();
                siteOptions.add(OptionBuilder.build());
                
                OptionBuilder.name("password");
                OptionBuilder.argName("Password/SecretKey");
                OptionBuilder.description("Password (FTP/WebDav) or secret key (S3/Amazon Glacier/Google Storage)");
                OptionBuilder.finish();
                siteOptions.add(OptionBuilder.build());
                
                OptionBuilder.name("host");
                OptionBuilder.argName("Hostname");
                OptionBuilder.description("hostname of the site");
                OptionBuilder.finish();
                siteOptions.add(OptionBuilder.build());
                
                OptionBuilder.name("port");
                OptionBuilder.argName("PortNumber");
                OptionBuilder.description("port number");
                OptionBuilder.finish();
                siteOptions.add(OptionBuilder.build());
                
                OptionBuilder.name("enableLocalEncryption");
                OptionBuilder.argName("true/false");
                OptionBuilder.description("whether to enable local encryption");
                OptionBuilder.finish();
                siteOptions.add(OptionBuilder.build());
                
                OptionBuilder.name("localEncryptionPassword");
                OptionBuilder.argName("Password");
                OptionBuilder.description("local encryption password");
                OptionBuilder.finish();
                siteOptions.add(OptionBuilder.build());
                
                cl = cmd.argParser.parse(siteOptions, args);
                
                // Help is checked right after parsing, before any bookmark call, so asking for
                // help never touches the stored sites.
                if (cl.hasOption("help")) {
                    Commander.printUsage(siteOptions);
                    return;
                }
                                                    
                BookmarkManager.getInstance();
                
                // addSite uses requireAll true and does not load existing sites first. The ID
                // "MyComputer" is rejected after the options are applied, because resolveLocation
                // always maps that ID to the local computer, so a site saved under it could never
                // be reached.
                if ("addSite".equals(action)) {                        
                    FtpSite site = FtpSite.create();
                    Commander.applySiteOptions(cl, true, site);
                    
                    if ("MyComputer".equals(site.getSiteId())) {
                        throw new IllegalArgumentException("Site ID cannot be MyComputer");
                    }
                                            
                    BookmarkManager.getInstance().addSite(site);
                } else if ("editSite".equals(action)) {
                    if (cl.hasOption("siteId")) {
                        String siteId = cl.getValue("siteId");                    
                        // The list is loaded with false before the lookup, because startup emptied
                        // the context map. Without this call, every edit would fail with "Failed
                        // to find site".
                        BookmarkManager.getInstance().loadSites(false);
                        FtpSite site = AppContext2.context().getSites().get(siteId);
                        if (site != null) {
                            Commander.applySiteOptions(cl, false, site);
                            BookmarkManager.getInstance().updateSite(site);
                        } else {
                            throw new IllegalArgumentException("Failed to find site with ID " + siteId);
                        }
                    } else {
                        System.out.println("Please provide the option siteId");
                        Commander.printUsage(siteOptions);
                        return;
                    }
                } else if ("deleteSite".equals(action)) {
                    if (cl.hasOption("siteId")) {
                        String siteId = cl.getValue("siteId");
                        // deleteSite is given only the ID and does not load the list here. Whether
                        // the ID exists is left to BookmarkManager.
                        BookmarkManager.getInstance().deleteSite(siteId);
                    } else {
                        System.out.println("Please provide the option siteId");
                        Commander.printUsage(siteOptions);
                        return;
                    }                    
                } else if ("listSites".equals(action)) {
                    // listSites is the only caller that passes true to loadSites. The other site
                    // and task branches pass false.
                    BookmarkManager.getInstance().loadSites(true);
                } else {
                    System.out.println("Unknown action type: " + action);
                    Commander.printUsage(siteOptions);
                }
                    
            } else if ("copy".equals(action) || "move".equals(action)
	                  || "delete".equals(action) || "sync".equals(action)) {

                // Which options are registered depends on the action. Only sync gets the
                // sync-specific options. sync omits sourceFile and targetFile, and delete omits
                // all three target options, so the usage for each action lists only what it uses.
                OptionSet taskOptions = new OptionSet();
                
                taskOptions.add(Commander.actionOption(action));
                taskOptions.add(Commander.helpOption());
                taskOptions.add(Commander.configDirOption());
                
                // dryRun and siteLocalSite are bare flags with no argName or finish(). They are
                // only tested with hasOption.
                OptionBuilder.name("dryRun");
                OptionBuilder.description("Test the input arguments only but do not run the queue");
                taskOptions.add(OptionBuilder.build());
                
                OptionBuilder.name("siteLocalSite");
                OptionBuilder.description("Use the site-local-site type transfer to transfer between incompatible protocols");
                taskOptions.add(OptionBuilder.build());
                
                if ("sync".equals(action)) {
                    OptionBuilder.name("mirrorDir");
                    OptionBuilder.argName("[L2R]/R2L/Both");
                    OptionBuilder.description("L2R (left to right)/R2L (right to left)/Both direction (<->). Default value is L2R.");
                    OptionBuilder.finish();
                    taskOptions.add(OptionBuilder.build());
                    
                    OptionBuilder.name("includeSubDir");
                    OptionBuilder.argName("([true]/false)");
                    OptionBuilder.description("Include the sub directory (true/false), and default value is true");
                    OptionBuilder.finish();
                    taskOptions.add(OptionBuilder.build());
                    
                    OptionBuilder.name("followSymLink");
                    OptionBuilder.argName("(true/[false])");
                    OptionBuilder.description("Whether to follow symbolic link (true/false), and default value is false");
                    OptionBuilder.finish();
                    taskOptions.add(OptionBuilder.build());
                    
                    OptionBuilder.name("caseSensitive");
                    OptionBuilder.argName("([true]/false)");
                    OptionBuilder.description("Whether the path comparison is case sensitive (true/false), and default value is true");
                    OptionBuilder.finish();
                    taskOptions.add(OptionBuilder.build());
                    
                    OptionBuilder.name("deleteUnnessary");
                    OptionBuilder.argName("(true/[false])");
                    OptionBuilder.description("Whether to delete the target file if source file is missing, and default value is false");
                    OptionBuilder.finish();
                    taskOptions.add(OptionBuilder.build());
                    
                    OptionBuilder.name("ignoreDate");
                    OptionBuilder.argName("([true]/false)");
                    OptionBuilder.description("Do not use the date as criteria when comparing two files, and default value is true");
                    OptionBuilder.finish();
                    taskOptions.add(OptionBuilder.build());
                    
                    OptionBuilder.name("compareContent");
                    OptionBuilder.argName("(true/[false])");
                    OptionBuilder.description("Use content checksum as criteria when comparing two files, and default value is false");
                    OptionBuilder.finish();
                    taskOptions.add(OptionBuilder.build());
                    
                    OptionBuilder.name("overwriteWhenMirror");
                    OptionBuilder.argName("([true]/false)");
                    OptionBuilder.description("Whether to overwrite the target file if two files are not same, and default value is true");
                    OptionBuilder.finish();
                    taskOptions.add(OptionBuilder.build());
                    
                    OptionBuilder.name("includePattern");
                    OptionBuilder.argName("include pattern(s)");
                    OptionBuilder.description("Patterns to include in the synchronization. It is a comma-separated list of patterns of files that must be included. When both inclusion and exclusion are used, only files/directories that match at least one of the include patterns and don't match any of the exclude patterns are used. If no include pattern is given, all files are assumed to match the include pattern");
                    OptionBuilder.finish();
                    taskOptions.add(OptionBuilder.build());
                    
                    OptionBuilder.name("excludePattern");
                    OptionBuilder.argName("exclude pattern(s)");
                    OptionBuilder.description("Patterns to exclude in the synchronization. It is a comma-separated list of patterns of files that must be excluded. When both inclusion and exclusion are used, only files/directories that match at least one of the include patterns and don't match any of the exclude patterns are used.");
                    OptionBuilder.finish();
                    taskOptions.add(OptionBuilder.build());
                    
                    OptionBuilder.name("lastModifiedWithin");
                    OptionBuilder.argName("number of day(s)");
                    OptionBuilder.description("Compare files within the specified time period");
                    OptionBuilder.finish();
                    taskOptions.add(OptionBuilder.build());                                        
                }
                
                OptionBuilder.name("threadNumber");
                OptionBuilder.argName("ThreadNumber");
                OptionBuilder.description("Number of threads");
                OptionBuilder.finish();
                taskOptions.add(OptionBuilder.build());
                
                OptionBuilder.name("sourceSite");
                OptionBuilder.argName("SiteID");
                OptionBuilder.description("ID name of the source site, or MyComputer for your local computer");
                OptionBuilder.finish();
                taskOptions.add(OptionBuilder.build());
                
                if (!"sync".equals(action)) {
                    OptionBuilder.name("sourceFile");
                    OptionBuilder.argName("FilePath");
                    OptionBuilder.description("Full path of the source file");
                    OptionBuilder.finish();
                    taskOptions.add(OptionBuilder.build());
                }
                
                OptionBuilder.name("sourceDir");
                OptionBuilder.argName("DirectoryPath");
                OptionBuilder.description("Full path of the source directory");
                OptionBuilder.finish();
                taskOptions.add(OptionBuilder.build());
                
                if (!"delete".equals(action)) {
                    OptionBuilder.name("targetSite");
                    OptionBuilder.argName("SiteID");
                    OptionBuilder.description("ID name of the target site, or MyComputer for your local computer");
                    OptionBuilder.finish();
                    taskOptions.add(OptionBuilder.build());
                    
                    if (!"sync".equals(action)) {
                        OptionBuilder.name("targetFile");
                        OptionBuilder.argName("FilePath");
                        OptionBuilder.description("Full path of the target file");
                        OptionBuilder.finish();
                        taskOptions.add(OptionBuilder.build());
                    }
                    
                    OptionBuilder.name("targetDir");
                    OptionBuilder.argName("DirectoryPath");
                    OptionBuilder.description("Full path of the target directory");
                    OptionBuilder.finish();
                    taskOptions.add(OptionBuilder.build());
                }

                cl = cmd.argParser.parse(taskOptions, args);
                // A help request prints the task usage and returns before the license check, so
                // help works even without a registered license.
                if (cl.hasOption("help")) {
                    Commander.printUsage(taskOptions);
                    return;
                }
                                
                // Transfers need a registered license of type 4 or 3. Otherwise the
                // IllegalArgumentException is caught by main's generic handler, which logs it and
                // prints its stack trace. The sites are loaded only after the check passes, so
                // resolveLocation can find saved IDs.
                if (AppContext2.context().registered == true
                    && (AppContext2.context().licenseType == 4  // seek for enterprise license
                        || AppContext2.context().licenseType == 3)) {
                    BookmarkManager.getInstance();                    
                    BookmarkManager.getInstance().loadSites(false);
                } else {
                    throw new IllegalArgumentException("DalriNex is not registered. Please use " +
                                    "registerLicense action to register a DalriNex Enterprise license");
                }
                                
                TransferMessage task = null;
                // All four branches make the same call. buildTransferTask chooses its path from
                // the action string itself.
                if ("copy".equals(action)) {
                    task = cmd.buildTransferTask(cl, action);
                } else if ("move".equals(action)) {
                    task = cmd.buildTransferTask(cl, action);                    
                } else if ("delete".equals(action)) {
                    task = cmd.buildTransferTask(cl, action);                    
                } else if ("sync".equals(action)) {                    
                    task = cmd.buildTransferTask(cl, action);
                }
                
                // run the task queue
                if (task != null) {                    
                    // The single task is wrapped in an Object[] for the queue. The queue is
                    // registered on the context before any runner starts.
                    TaskQueue taskQueue = new TaskQueue();
                    taskQueue.add(new Object[]{task});
                    AppContext2.context().setTaskQueue(taskQueue);
                    
                    // With dryRun, every argument check in buildTransferTask has already run and
                    // the task is queued, but no runner is started, so nothing is transferred.
                    if (!cl.hasOption("dryRun")) {
                        QueueRunner runner = new QueueRunner(taskQueue);
                        int threadNumber = 1;
                        if (cl.hasOption("threadNumber")) {
                            // Without threadNumber, one thread is used. The supplied text goes
                            // through NumberParser.parseOrDefault with 1 as its default.
                            threadNumber = NumberParser.parseOrDefault(cl.getValue("threadNumber"), 1);
                        }
                        
                        // awaitCompletion keeps main from returning until the runner finishes with
                        // the queue.
                        runner.start(threadNumber, null);
                        runner.awaitCompletion();
                    }
                }                
            } else if ("config".equals(action)) {
                // The config set holds only mail notification settings besides action, help and
                // configDir.
                OptionSet configOptions = new OptionSet();
                configOptions.add(Commander.actionOption(action));
                configOptions.add(Commander.helpOption());
                configOptions.add(Commander.configDirOption());

                // mail settings
                OptionBuilder.name("enableEmailNotification");
                OptionBuilder.argName("true/[false]");
                OptionBuilder.description("Enable the Email notification or not");
                OptionBuilder.finish();
                configOptions.add(OptionBuilder.build());
                
                OptionBuilder.name("emailFrom");
                OptionBuilder.argName("Email");
                OptionBuilder.description("From address for the Email message");
                OptionBuilder.finish();
                configOptions.add(OptionBuilder.build());
                
                OptionBuilder.name("emailTo");
                OptionBuilder.argName("Email(s)");
                OptionBuilder.description("To address(es) for the Email message");
                OptionBuilder.finish();
                configOptions.add(OptionBuilder.build());
                
                OptionBuilder.name("emailSubject");
                OptionBuilder.argName("Subject of Email");
                OptionBuilder.description("Subject line for the Email message");
                OptionBuilder.finish();
                configOptions.add(OptionBuilder.build());
                
                OptionBuilder.name("smtpHost");
                OptionBuilder.argName("host");
                OptionBuilder.description("SMTP server's host address");
                OptionBuilder.finish();
                configOptions.add(OptionBuilder.build());
                
                OptionBuilder.name("smtpPort");
                OptionBuilder.argName("port number");
                OptionBuilder.description("SMTP server's port number");
                OptionBuilder.finish();
                configOptions.add(OptionBuilder.build());
                
                OptionBuilder.name("smtpUseTls");
                OptionBuilder.argName("true/[false]");
                OptionBuilder.description("SMTP server use TLS/SSL over transfer protocol");
                OptionBuilder.finish();
                configOptions.add(OptionBuilder.build());
                
                OptionBuilder.name("smptEnableStartTls");
                OptionBuilder.argName("true/[false]");
                OptionBuilder.description("Enable the STARTTLS on SMTP server");
                OptionBuilder.finish();
                configOptions.add(OptionBuilder.build());
                
                OptionBuilder.name("smtpEnableUserAuth");
                OptionBuilder.argName("true/[false]");
                OptionBuilder.description("Enable the user authentication on SMTP server");
                OptionBuilder.finish();
                configOptions.add(OptionBuilder.build());
                
                OptionBuilder.name("smtpUsername");
                OptionBuilder.argName("username");
                OptionBuilder.description("SMTP server's authentication username");
                OptionBuilder.finish();
                configOptions.add(OptionBuilder.build());
                
                OptionBuilder.name("smtpPassword");
                OptionBuilder.argName("password");
                OptionBuilder.description("SMTP server's authentication password");
                OptionBuilder.finish();
                configOptions.add(OptionBuilder.build());
                
                cl = cmd.argParser.parse(configOptions, args);
                
                if (cl.hasOption("help")) {
                    Commander.printUsage(configOptions);
                    return;
                }                    
                                    
                // mail setting for Email notification
                MailSettings ms = AppContext.get().getMailSettings();

                // Notification is switched off on every config run that omits
                // enableEmailNotification. The other mail fields below keep their stored values
                // when their option is absent.
                if (cl.hasOption("enableEmailNotification")) {
                    AppContext.get().setEmailNotification(Boolean.parseBoolean(
                                    cl.getValue("enableEmailNotification")));                    
                } else {
                    AppContext.get().setEmailNotification(false);
                }
                
                if (cl.hasOption("emailFrom")) {
                    ms.from = cl.getValue("emailFrom");
                }

                if (cl.hasOption("emailTo")) {
                    // emailTo and emailSubject rejoin every token with spaces, so a multi-word
                    // subject survives. The other fields take a single value through getValue.
                    ms.to = Commander.joinArgValues(cl, "emailTo");
                }

                if (cl.hasOption("emailSubject")) {
                    ms.subject = Commander.joinArgValues(cl, "emailSubject");
                }
                
                if (cl.hasOption("smtpHost")) {
                    ms.host = cl.getValue("smtpHost");
                }

                if (cl.hasOption("smtpPort")) {
                    // A non-numeric port throws NumberFormatException before saveMailSettings
                    // runs, so none of this run's mail changes are saved.
                    ms.port = Integer.parseInt(cl.getValue("smtpPort"));
                }               

                if (cl.hasOption("smtpUseTls")) {
                    ms.useTls = Boolean.parseBoolean(cl.getValue("smtpUseTls"));
                }

                // Users must type the option name exactly as registered, "smptEnableStartTls".
                if (cl.hasOption("smptEnableStartTls")) {
                    ms.enableStartTls = Boolean.parseBoolean(cl.getValue("smptEnableStartTls"));
                }

                if (cl.hasOption("smtpEnableUserAuth")) {
                    ms.enableUserAuth = Boolean.parseBoolean(cl.getValue("smtpEnableUserAuth"));
                }

                if (cl.hasOption("smtpUsername")) {
                    ms.username = cl.getValue("smtpUsername");
                }

                if (cl.hasOption("smtpPassword")) {
                    ms.password = cl.getValue("smtpPassword");
                }                    
                
                // Save the settings
                AppContext.get().saveMailSettings();    
            } else if ("releaseLicense".equals(action) || "registerLicense".equals(action)) {
                // The license set holds only action and licenseCode, and parsing uses it before
                // the help check that follows.
                OptionSet licenseOptions = new OptionSet();
                
                licenseOptions.add(Commander.actionOption(action));

                OptionBuilder.name("licenseCode");
                OptionBuilder.argName("LICENSE_CODE");
                OptionBuilder.description("Input the license code");
                OptionBuilder.finish();
                licenseOptions.add(OptionBuilder.build());
                
                cl = cmd.argParser.parse(licenseOptions, args);
                
                if (cl.hasOption("help")) {
                    Commander.printUsage(licenseOptions);
                    return;
                }                    
                                
                // releaseLicense ignores any licenseCode given. registerLicense needs one and
                // otherwise throws to the generic handler.
                if ("releaseLicense".equals(action)) {
                    AppContext.get().releaseLicense();
                    return;
                } else if ("registerLicense".equals(action)) {
                    if (cl.hasOption("licenseCode")) {
                        AppContext.get().registerLicense(cl.getValue("licenseCode"));
                        return;
                    } else {
                        throw new IllegalArgumentException("Miss the argument licenseCode");
                    }
                }                                                                                                      
            } else {
                // An action that matches no branch prints the first-pass usage, which lists every
                // valid action.
                System.out.println("Invalid action type: " + action);
                Commander.printUsage(main);
                return;
            }
            
        } catch(ParseException e) {
           // A ParseException from any parsing pass prints the first-pass usage, even when the
           // failing pass was action-specific.
           Commander.log.error(e.getMessage(), e);
           e.printStackTrace();
           Commander.printUsage(main);
        } catch(Exception e) {
            // Every other exception, including the argument checks' IllegalArgumentException, is
            // logged and printed with its stack trace, but no usage is shown.
            Commander.log.error(e.getMessage(), e);
            e.printStackTrace();
        }
    }
    
    /**
     * Rejoins every value of an option with single spaces, so a path given as several tokens comes
     * back whole. For example, the values "My" and "Documents/a.txt" become "My Documents/a.txt".
     */
    private static String joinArgValues(ParsedArgs line, String argName)
    {
        return NumberParser.join(Arrays.asList(line.getValues(argName)), " ");
    }
}
