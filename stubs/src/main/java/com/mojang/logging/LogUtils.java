// Stand-in de com.mojang.logging.LogUtils (libreria de logging de Mojang, que ningun registro
// sirve): entrega el logger de slf4j de la clase que llama.
package com.mojang.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LogUtils {
    private LogUtils() {}

    public static Logger getLogger() {
        return LoggerFactory.getLogger(
                StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass());
    }
}
