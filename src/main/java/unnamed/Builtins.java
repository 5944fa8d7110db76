/*
 * Each instance carries its position in NAMES as op. Ops 0 and 1 define a function or macro
 * through ParallelAssign and return its name. Ops 2 to 5 evaluate the arguments and fold them left
 * to right with long arithmetic.
 */
package unnamed;

/** The builtin functions: defun, defmacro and integer arithmetic. */
public final class Builtins extends SpecialForm
{
    static final String[] NAMES = { "defun", "defmacro", "add", "sub", "mul", "div" };

    Builtins(int op)
    {
        this.op = op;
    }

    private final int op;

    public final Sexp apply(CompoundForm expr) throws EvalException
    {
        if (op <= 1)
        {
            // (defun name (params...) body); a macro gets its arguments unevaluated.
            Symbol name = (Symbol) expr.first();
            Sexp params = expr.second();
            if (params instanceof CompoundForm)
                params = new ExprList((CompoundForm) params);
            new ParallelAssign(op == 1, name, (ExprList) params, expr.third());
            return name;
        }
        // The first argument seeds the result and each later one is combined with it, so (sub 10 3
        // 2) gives 5; with no arguments the result stays 0.
        long result = 0;
        boolean isShort = true;
        int len = expr.length();
        for (int i = 1;  i < len;  i++)
        {
            Sexp arg = expr.getPartValue(i);
            // Any other value is coerced with type code 7, the code NumberFormula reports.
            if (!(arg instanceof NumberFormula || arg instanceof LongAtom))
                arg = arg.coerce(7);
            long value;
            if (arg instanceof LongAtom)
            {
                value = ((LongAtom) arg).value;
                isShort = false;
            }
            else
                value = ((NumberFormula) arg).value;
            if (i == 1)
                result = value;
            else if (op == 2)
                result += value;
            else if (op == 3)
                result -= value;
            else if (op == 4)
                result *= value;
            else if (value == 0)
                throw new EvalException("division by zero", expr);
            else
                result /= value;
        }
        // The result comes back as a NumberFormula only if no argument was a LongAtom and it fits
        // 16 bits: (add 30000 30000) gives LongAtom 60000.
        if (isShort && result == (short) result)
            return NumberFormula.of((short) result);
        return new LongAtom(result);
    }
}
