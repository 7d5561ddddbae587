package dalrinex.ui;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.LogManager;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

import resources.bundle.StringUtil;
import resources.images.ImageLoader;

import unnamed.AppContext;
import unnamed.AppContext2;
import unnamed.AppDirs;
import unnamed.AppSettings;
import unnamed.ArgParser;
import unnamed.Bootstrap;
import unnamed.Browser;
import unnamed.CertificateHolder;
import unnamed.Compatibility;
import unnamed.ConnectRequest;
import unnamed.DefaultArgParser;
import unnamed.ExtraPanels;
import unnamed.LaunchOptions;
import unnamed.MainController;
import unnamed.OptionBuilder;
import unnamed.OptionParseException;
import unnamed.NumberParser;
import unnamed.OptionSet;
import unnamed.ParsedArgs;
import unnamed.QueueFile;
import unnamed.SecureProtocol;
import unnamed.SplashScreen;
import unnamed.UsagePrinter;

/**
 * Main application window. Its main method parses launch arguments, sets up keystores and
 * resources, shows the window, and then loads or restores the transfer queue.
 */
public class MainFrameWindow extends JFrame {
	private static Log log = LogFactory.getLog(MainFrameWindow.class);

	/**
	 * Set once in main. Every splash status update and every splash close is guarded by it.
	 */
	public static boolean splashShown = false;

	private MainController controller = null;

	/**
	 * Static so that printUsage can reach the option set without taking a parameter.
	 */
	private static OptionSet options = null;

	public static void main(String[] args) {

		// AppContext is initialised here before the log configuration is read.
		AppContext.init();

		// Load the log config file at first
		try (FileInputStream in = new FileInputStream(AppDirs.getLoggingConfigFile())) {
			LogManager.getLogManager().readConfiguration(in);
		} catch (final SecurityException e) {
			e.printStackTrace();
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}

		ImageIcon splashIcon;
		// If the icon is missing, the splash is disabled for the rest of startup.
		splashIcon = (ImageIcon) ImageLoader.installIcon("splash.png");
		if (splashIcon != null) {
			splashShown = true;
			SplashScreen.getInstance().setImage(splashIcon.getImage());
		} else
			splashShown = false;

		try {
			AppContext2.xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		} catch (final FactoryConfigurationError e) {
			log.error(e);
		} catch (final SAXException e) {
			log.error(e);
		} catch (final ParserConfigurationException e) {
			log.error(e);
		}

		// load config file
		AppSettings.init();

		AppContext.getInstance().appSalt += "sample.user";

		AppSettings.getInstance().setPassword(AppSettings.getInstance().getPassword() + "changeit");

		if (splashShown)
			SplashScreen.getInstance().setStatus(StringUtil.tran("Parse command arguments..."));

		boolean loadQueue = true;
		String queueName = null;

		// process input
		options = new OptionSet();

		// A parse failure is caught below: usage is printed and startup continues with whatever
		// launchOptions holds so far.
		OptionBuilder.argName("jnlp_client_url");
		OptionBuilder.longOpt("jnlp_client");
		OptionBuilder.description("Client's jnlp");
		OptionBuilder.required();
		options.add(OptionBuilder.create("jnlp_client"));

		OptionBuilder.argName("jnlp_server_url");
		OptionBuilder.longOpt("jnlp_server");
		OptionBuilder.description("Server's jnlp");
		OptionBuilder.required();
		options.add(OptionBuilder.create("jnlp_server"));

		// The -n and -h options take no value.
		options.add("n", "no_restore", false, "Do not show queue restore dialog");
		
		options.add("h", "help", false, "Show command line options");

		OptionBuilder.argName("queue_file");
		OptionBuilder.longOpt("load");
		OptionBuilder.description("[Pro only] Load the queue file and start transfer");
		OptionBuilder.required();
		options.add(OptionBuilder.create("load"));

		OptionBuilder.longOpt("key");
		OptionBuilder.argName("key");
		OptionBuilder.description("License Key");
		OptionBuilder.required();
		options.add(OptionBuilder.create("key"));

		OptionBuilder.longOpt("host");
		OptionBuilder.argName("host");
		OptionBuilder.description("FTP host name");
		OptionBuilder.hasArg();
		options.add(OptionBuilder.create("host"));

		OptionBuilder.longOpt("port");
		OptionBuilder.argName("port");
		OptionBuilder.description("FTP port");
		OptionBuilder.hasArg();
		options.add(OptionBuilder.create("port"));

		OptionBuilder.longOpt("user");
		OptionBuilder.argName("user");
		OptionBuilder.description("FTP user name");
		OptionBuilder.hasArg();
		options.add(OptionBuilder.create("user"));

		OptionBuilder.longOpt("pass");
		OptionBuilder.argName("pass");
		OptionBuilder.description("FTP password");
		OptionBuilder.hasArg();
		options.add(OptionBuilder.create("pass"));

		OptionBuilder.longOpt("remotePath");
		OptionBuilder.argName("remotePath");
		OptionBuilder.description("Remote path");
		OptionBuilder.hasArg();
		options.add(OptionBuilder.create("remotePath"));
		
		OptionBuilder.longOpt("account");
		OptionBuilder.argName("account");
		OptionBuilder.description("FTP account name in FTP protocol, or the Windows Domain name in WebDav protocol");
		OptionBuilder.hasArg();
		options.add(OptionBuilder.create("account"));
		
		OptionBuilder.longOpt("checkUpdate");
		OptionBuilder.argName("checkUpdate");
		OptionBuilder.description("Check Update when program starts (true or false)");
		OptionBuilder.hasArg();
		options.add(OptionBuilder.create("checkUpdate"));
		

		OptionBuilder.longOpt("passive");
		OptionBuilder.argName("passive");
		OptionBuilder.description("FTP Passive mode (true or false)");
		OptionBuilder.hasArg();
		options.add(OptionBuilder.create("passive"));

		OptionBuilder.longOpt("protocol");
		OptionBuilder.argName("protocol");
		OptionBuilder.description("Protocol type (FTP, FTPS/Implicit, FTPS/SSL, FTPS/TLS, SFTP/SSH, WebDav, WebDav/HTTPS, S3, or S3/HTTPS)");
		OptionBuilder.hasArg();
		options.add(OptionBuilder.create("protocol"));

		OptionBuilder.longOpt("proxyHost");
		OptionBuilder.argName("proxyHost");
		OptionBuilder.description("Proxy host");
		OptionBuilder.hasArg();
		options.add(OptionBuilder.create("proxyHost"));

		OptionBuilder.longOpt("proxyPort");
		OptionBuilder.argName("proxyPort");
		OptionBuilder.description("Proxy port");
		OptionBuilder.hasArg();
		options.add(OptionBuilder.create("proxyPort"));

		OptionBuilder.longOpt("proxyType");
		OptionBuilder.argName("proxyType");
		OptionBuilder.description("Proxy type (HTTP, SOCK4, SOCK5, FTP_OPEN, FTP_SITE)");
		OptionBuilder.hasArg();
		options.add(OptionBuilder.create("proxyType"));
		
		OptionBuilder.longOpt("proxyUser");
		OptionBuilder.argName("proxyUser");
		OptionBuilder.description("Proxy user");
		OptionBuilder.hasArg();
		options.add(OptionBuilder.create("proxyUser"));
		
		OptionBuilder.longOpt("proxyPass");
		OptionBuilder.argName("proxyPass");
		OptionBuilder.description("Proxy password");
		OptionBuilder.hasArg();
		options.add(OptionBuilder.create("proxyPass"));
		
		OptionBuilder.longOpt("proxyDomain");
		OptionBuilder.argName("proxyDomain");
		OptionBuilder.description("HTTP proxy's Windows domain");
		OptionBuilder.hasArg();
		options.add(OptionBuilder.create("proxyDomain"));
		
		OptionBuilder.longOpt("layoutMode");
		OptionBuilder.argName("layoutMode");
		OptionBuilder.description("Layout mode of the application (full or mini)");
		OptionBuilder.hasArg();
		options.add(OptionBuilder.create("layoutMode"));
		
		OptionBuilder.longOpt("showMenu");
		OptionBuilder.argName("showMenu");
		OptionBuilder.description("Display menu or not(true or false)");
		OptionBuilder.hasArg();
		options.add(OptionBuilder.create("showMenu"));
		
		OptionBuilder.longOpt("showToolbar");
		OptionBuilder.argName("showToolbar");
		OptionBuilder.description("Display toolbar or not(true or false)");
		OptionBuilder.hasArg();
		options.add(OptionBuilder.create("showToolbar"));

		LaunchOptions launchOptions = new LaunchOptions();
		
		ArgParser parser = new DefaultArgParser();
		try {
			ParsedArgs parsedArgs = parser.parse(options, args);

			// Only -jnlp_client, -jnlp_server, -n and -load count as input. A line carrying only,
			// say, -host still prints usage.
			boolean hasInput = false;
			if (parsedArgs.has("jnlp_client")) {
				String clientUrl = NumberParser.join(parsedArgs.getAll("jnlp_client"));
				// A null join result leaves the previous client URL in place.
				if (clientUrl != null) {
					AppContext.getInstance().jnlpClientUrl = clientUrl;
					hasInput = true;
				}
			}

			if (parsedArgs.has("jnlp_server")) {
				String serverUrl = NumberParser.join(parsedArgs.getAll("jnlp_server"));
				if (serverUrl != null) {
					AppContext.getInstance().jnlpServerUrl = serverUrl;
					hasInput = true;
				}
			}
			
			if (parsedArgs.has("no_restore")) {
				loadQueue = false;
				hasInput = true;
			}
			
			// A queue file given here later takes precedence over restoring the saved queue.
			if (parsedArgs.has("load")) {
				queueName = NumberParser.join(parsedArgs.getAll("load"));
				System.out.println("Inputed queue file: " + queueName);
				hasInput = true;
			}

			boolean showHelp = false;
			if(parsedArgs.has("h")) {
				showHelp = true;
			}
			
			if(parsedArgs.has("key")) {
				String temp = parsedArgs.get("key");
				AppContext.getInstance().licenseKey = parsedArgs.get("key");
			}

			if(parsedArgs.has("host")) {
				launchOptions.host = parsedArgs.get("host");
			}
			
			if(parsedArgs.has("port")) {
				launchOptions.port = parsedArgs.get("port");
			}

			if(parsedArgs.has("user")) {
				launchOptions.user = parsedArgs.get("user");
			}
			
			if(parsedArgs.has("pass")) {
				launchOptions.pass = parsedArgs.get("pass");
			}
			
			if(parsedArgs.has("remotePath")) {
				launchOptions.remotePath = parsedArgs.get("remotePath");
			}
			
			
			if(parsedArgs.has("protocol")) {
				launchOptions.protocol = parsedArgs.get("protocol");
			}
			
			if(parsedArgs.has("account")) {
				launchOptions.account = parsedArgs.get("account");
			}
			
			if(parsedArgs.has("checkUpdate")) {
				launchOptions.checkUpdate = parsedArgs.get("checkUpdate");
			}
			
		
			if(parsedArgs.has("proxyHost")) {
				launchOptions.proxyHost = parsedArgs.get("proxyHost");
			}
			
			if(parsedArgs.has("proxyPort")) {
				launchOptions.proxyPort = parsedArgs.get("proxyPort");
			}
			
			if(parsedArgs.has("proxyUser")) {
				launchOptions.proxyUser = parsedArgs.get("proxyUser");
			}
			
			if(parsedArgs.has("proxyPass")) {
				launchOptions.proxyPass = parsedArgs.get("proxyPass");
			}
			
			if(parsedArgs.has("proxyType")) {
				launchOptions.proxyType = parsedArgs.get("proxyType");
			}
			
			if(parsedArgs.has("proxyDomain")) {
				launchOptions.proxyDomain = parsedArgs.get("proxyDomain");
			}
			
			if(parsedArgs.has("layoutMode")) {
				launchOptions.layoutMode = parsedArgs.get("layoutMode");
			}
			
			if(parsedArgs.has("showMenu")) {
				launchOptions.showMenu = parsedArgs.get("showMenu");
			}
			
			if(parsedArgs.has("showToolbar")) {
				launchOptions.showToolbar = parsedArgs.get("showToolbar");
			}
			
			// Printing usage does not stop startup.
			if(!hasInput || showHelp) {
				printUsage();
			}
		} catch (OptionParseException e) {
			log.error(e.getMessage(), e);
			printUsage();
		}

		try {
			AppDirs.initApplication();

			// Load the certificates
			if (splashShown)
				SplashScreen.getInstance().setStatus(StringUtil.tran("Init keystores..."));

			File certFile = AppDirs.getCertFile(true);
			File rootCertFile = AppDirs.getCertFile(false);
			// Both certificate files are required. Otherwise the failure is reported and the https
			// handler is not registered.
			if (certFile != null && rootCertFile != null) {
				CertificateHolder holder = new CertificateHolder();
				AppSettings.getInstance().setCertificates(holder);
				// Registered for the "https" scheme with 443 as its default port.
				SecureProtocol.register("https", new SecureProtocol("https", holder, 443));
			} else {
				AppContext.getInstance().getLogger(null).logInfo("Failed to load cert files");
			}

			// Load resources
			if (splashShown)
				SplashScreen.getInstance().setStatus(StringUtil.tran("Load resources..."));
			AppContext.loadResources();

			AppContext.finishLoading();

			// The current time is compared with a fixed date parsed in US short format. Once that
			// date has passed, a dialog is shown and the program exits. Parse or dialog errors are
			// logged, and startup continues.
			try {
				DateFormat f = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
				Date d1 = f.parse("12/12/2019");
				if (System.currentTimeMillis() > d1.getTime()) {
					JOptionPane pane = new JOptionPane(StringUtil.tran("This software has expired. Please get the latest version from our website."));
					String[] options2 = new String[] { StringUtil.tran("close"), StringUtil.tran("Go to website") };
					pane.setOptions(options2);
					JDialog dialog = pane.createDialog(AppContext.getInstance().getParentFrame(), StringUtil.tran("New version available"));
					dialog.setVisible(true);

					Object obj = pane.getValue();
					int result = -1;
					// Maps the chosen button text back to its index. Closing the dialog leaves -1,
					// so the program just exits.
					for (int k = 0; k < options2.length; k++)
						if (options2[k].equals(obj))
							result = k;

					switch (result) {
					case 1:
						Browser.open(AppContext.websiteUrl);
						break;
					}

					if (splashShown)
						SplashScreen.getInstance().close();

					System.exit(0);
					return;
				}
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}

			MainFrameWindow window = new MainFrameWindow(launchOptions);

			if (splashShown)
				SplashScreen.getInstance().close();

			// Make main frame visible on monitor, with size consideration
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			// The size is clamped to the screen so the centring offsets are never negative. For
			// example, a window 1200 wide on a screen 1024 wide is treated as 1024, which gives x
			// = 0.
			Dimension size = window.getSize();
			if (size.height > screenSize.height)
				size.height = screenSize.height;
			if (size.width > screenSize.width)
				size.width = screenSize.width;
			window.setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);

			window.setVisible(true);

			// The view is initialised only after the frame is visible.
			AppContext.getInstance().getMainFrame().initView();

			// A loaded queue file starts transferring at once and skips restore. Without one, -n
			// clears the restore flag of AppSettings before it is checked.
			if (queueName != null) {
				QueueFile qf = QueueFile.load(queueName);
				AppContext.getInstance().getMainFrame().queuePanel.getQueue().load(qf);
				AppContext.getInstance().getMainFrame().queuePanel.getQueue().start();
			} else {
				if(!loadQueue) {
					AppSettings.getInstance().setRestoreQueue(false);
				}
				if (AppSettings.getInstance().isRestoreQueue()) {
					AppContext.getInstance().getMainFrame().queuePanel.getQueue().scanQueueFiles(false);
				}
			}
			
			// A connection is opened only when launchOptions carries a site.
			if(launchOptions.site != null) {
				ConnectRequest req = ConnectRequest.create(launchOptions.site, launchOptions.site.getName());
				AppContext.getInstance().getMainFrame().connect(true, false, req, null, true);
			}

			Bootstrap.launch();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			MainController.shutdown(false);
		}
	}

	/**
	 * The controller is created first. If the compatibility check fails, extra panels are not
	 * loaded. A panel failure is only printed, and the window is kept.
	 */
	private MainFrameWindow(LaunchOptions launchOptions) {
		try {
			controller = new MainController(this, getContentPane(), launchOptions);

			if (!Compatibility.check())
				return;

			// Load the extra panels
			try {
				new ExtraPanels(controller);
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
				return;
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * The usage line shows jnlpClientUrl, so it reflects -jnlp_client only if that was parsed
	 * first.
	 */
	private static void printUsage() {
		new UsagePrinter().print("javaws " + AppContext.getInstance().jnlpClientUrl, options, true);
	}
}
