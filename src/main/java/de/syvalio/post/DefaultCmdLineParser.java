/*
 * Parses startup arguments with the jargs CmdLineParser, exposing the language, NOMUTEX and font
 * options with defaults of "" and false. parse optionally rewrites slash-style switches into dash
 * form first. A parse error is only logged, and the parser object is returned anyway.
 */
package de.syvalio.post;

import com.sanityinc.jargs.CmdLineParser;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultCmdLineParser {
    private static final Logger logger = LoggerFactory.getLogger(DefaultCmdLineParser.class);
    private final CmdLineParser parser = new CmdLineParser();
    /**
     * Accepts -L or --language.
     */
    private final CmdLineParser.Option<String> argLan = parser.addStringOption('L',"language");
    private final CmdLineParser.Option<Boolean> argNoMutex;
    private final CmdLineParser.Option<String> argFont;
    
    private DefaultCmdLineParser(){
        // CaseID and Action are registered so the parser accepts them as known options, although
        // no accessor in this class reads them.
        parser.addStringOption('C', "CaseID");
        parser.addStringOption('A', "Action");
        parser.addStringOption("caseid");
        parser.addStringOption("action");
        argNoMutex = parser.addBooleanOption("NOMUTEX");
        argFont = parser.addStringOption("font");
    }
    
    public static DefaultCmdLineParser parse(final String[] args){
        return parse(args,true);
    }

    public static DefaultCmdLineParser parse(final String[] args, boolean convertSlash){
        // Works on a copy so the caller's array is never modified.
        final String[] params = Arrays.copyOf(args, args.length);
        if (convertSlash) {
            for (int i = 0; i < params.length; i++) {
                String param = params[i];
                // Rewrites a one-letter switch to a short option and anything longer to a long
                // option, e.g. "/L" becomes "-L" and "/NOMUTEX" becomes "--NOMUTEX"; a lone "/" is
                // left unchanged.
                if (param.startsWith("/") && param.length() > 1) {
                    String substring = param.substring(1);
                    if (param.length() == 2){
                        params[i] = "-"+substring;
                    } else {
                        params[i] = "--"+substring;
                    }
                }
            }
        }

        DefaultCmdLineParser instance = new DefaultCmdLineParser();
        try {
            instance.parser.parse(params);
        } catch (CmdLineParser.OptionException e) {
            logger.error(e.getMessage(), e);
        }
        return instance;
    }

    public String language(){
        return parser.getOptionValue(argLan,"");
    }

    public boolean noMutex(){
        return parser.getOptionValue(argNoMutex,false);
    }

    public String font(){
        return parser.getOptionValue(argFont,"");
    }

    /**
     * The arguments that are not options, in their original order.
     */
    public String[] getRemainingArgs(){
        return parser.getRemainingArgs();
    }
}
