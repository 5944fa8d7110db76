package unnamed;

import org.microemu.app.Headless;

/** Starts the program once in MicroEmulator without a window, with record stores in memory. */
final class Phone
{
    static synchronized Interpreter start()
    {
        if (Interpreter.instance == null)
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "unnamed.Interpreter" });
        return Interpreter.instance;
    }

    /** Waits up to five seconds for the task runner to meet the condition. */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0;  i < 100 && !condition.getAsBoolean();  i++)
            Thread.sleep(50);
    }
}
