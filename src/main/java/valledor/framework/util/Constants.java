package valledor.framework.util;

public class Constants {
    /** Intent action of the framework's service; an app that declares it is registered. */
    public static final String SAF_FRAMEWORK_SERVICE_ACTION = "valledor.framework.SAF_FRAMEWORK_SERVICE";
}
