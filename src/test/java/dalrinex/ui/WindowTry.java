package dalrinex.ui;

import java.lang.reflect.Constructor;

import javax.xml.parsers.SAXParserFactory;

import unnamed.AppContext;
import unnamed.AppContext2;
import unnamed.AppDirs;
import unnamed.AppSettings;
import unnamed.Bootstrap;
import unnamed.CertificateHolder;
import unnamed.ConnectRequest;
import unnamed.LaunchOptions;
import unnamed.QueueFile;
import unnamed.SecureProtocol;

/**
 * Test start of the window behind the expiry check, which stays in force for every real start:
 * the steps main takes before the check, then the private constructor by reflection and what main
 * does after it. Options: -n, -load FILE and the launch options by field name, such as
 * -showMenu false or -layoutMode mini. The config home is the default, ~/.dalrinex.
 */
public final class WindowTry {

    public static MainFrameWindow start(String... args) throws Exception {
        AppContext.init();
        AppContext2.xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        AppSettings.init();
        AppContext.getInstance().appSalt += "sample.user";
        AppSettings.getInstance().setPassword(AppSettings.getInstance().getPassword() + "changeit");
        LaunchOptions launchOptions = new LaunchOptions();
        String queueName = null;
        boolean loadQueue = true;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-n"))
                loadQueue = false;
            else if (args[i].equals("-load"))
                queueName = args[++i];
            else
                LaunchOptions.class.getField(args[i].substring(1)).set(launchOptions, args[++i]);
        }
        AppDirs.initApplication();
        CertificateHolder holder = new CertificateHolder();
        AppSettings.getInstance().setCertificates(holder);
        SecureProtocol.register("https", new SecureProtocol("https", holder, 443));
        AppContext.loadResources();
        AppContext.finishLoading();
        // behind the check
        Constructor<MainFrameWindow> c = MainFrameWindow.class.getDeclaredConstructor(LaunchOptions.class);
        c.setAccessible(true);
        MainFrameWindow window = c.newInstance(launchOptions);
        window.setLocationRelativeTo(null);
        window.setVisible(true);
        AppContext.getInstance().getMainFrame().initView();
        if (queueName != null) {
            QueueFile qf = QueueFile.load(queueName);
            AppContext.getInstance().getMainFrame().queuePanel.getQueue().load(qf);
            AppContext.getInstance().getMainFrame().queuePanel.getQueue().start();
        } else {
            if (!loadQueue)
                AppSettings.getInstance().setRestoreQueue(false);
            if (AppSettings.getInstance().isRestoreQueue())
                AppContext.getInstance().getMainFrame().queuePanel.getQueue().scanQueueFiles(false);
        }
        if (launchOptions.site != null) {
            ConnectRequest req = ConnectRequest.create(launchOptions.site, launchOptions.site.getName());
            AppContext.getInstance().getMainFrame().connect(true, false, req, null, true);
        }
        Bootstrap.launch();
        return window;
    }

    public static void main(String[] args) throws Exception {
        start(args);
    }
}
