/*
 * MuseStandIn: a small stand-in for the MUSE web service, written for this project (the AMUSE
 * Eclipse plug-in), because the real service is not available here. It serves the two calls the
 * plug-in makes (see MuseHTTPStoryParser, ImageGetter and MUSEHelper):
 *
 *   POST /service/srl/amuse-xml/          form fields text, textId -> analysis XML (jaxb.Text)
 *   GET  /service/spritely/image/{name}   -> a 128x128 PNG drawn for the name, or 204 No Content
 *                                            when the name is not a plain word of letters
 *
 * The analysis uses plain hand-written rules (word lists, word endings, word order) instead of
 * the real NLP pipeline (tagger, dependency parser, semantic role labeller), so its answers are
 * only good enough for development and tests. It needs nothing but the JDK.
 *
 * Start it with the single-file source launcher (Java 17), from the project directory:
 *     java stubs/muse/MuseStandIn.java [PORT]      (default port 8321, bound to 127.0.0.1)
 * and set the plug-in's MUSE base URL preference to http://127.0.0.1:PORT/
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class MuseStandIn {

    static final String ANALYSIS_PATH = "/service/srl/amuse-xml/";
    static final String IMAGE_PATH = "/service/spritely/image/";

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8321;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", MuseStandIn::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("MUSE stand-in listening on http://127.0.0.1:" + port + "/");
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            if (method.equals("POST") && (path.equals(ANALYSIS_PATH) || (path + "/").equals(ANALYSIS_PATH))) {
                Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (!form.containsKey("text")) {
                    send(ex, 400, "text/plain; charset=UTF-8", "missing form field 'text'\n");
                    return;
                }
                String xml = new Analyzer().analyze(form.get("text"), form.getOrDefault("textId", "text"));
                send(ex, 200, "application/xml; charset=UTF-8", xml);
            } else if (method.equals("GET") && path.startsWith(IMAGE_PATH) && path.length() > IMAGE_PATH.length()
                    && path.indexOf('/', IMAGE_PATH.length()) < 0) {
                String name = path.substring(IMAGE_PATH.length());
                if (!name.matches("\\p{L}+")) {
                    ex.sendResponseHeaders(204, -1);    // "no image could be made for this name"
                    return;
                }
                byte[] png = drawImage(name);
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, png.length);
                ex.getResponseBody().write(png);
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", "not found\n");
            }
        } catch (IllegalArgumentException e) {     // badly encoded form data
            send(ex, 400, "text/plain; charset=UTF-8", "bad request: " + e.getMessage() + "\n");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", "internal error: " + e + "\n");
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            form.putIfAbsent(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    // ------------------------------------------------------------------------------- images

    /** A shape and colour chosen from the name's hash, with the name written below it. */
    static byte[] drawImage(String name) throws IOException {
        int hash = name.toLowerCase(Locale.ROOT).hashCode();   // the plug-in caches images by lower-cased name
        BufferedImage img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        Color fill = Color.getHSBColor(Math.floorMod(hash, 360) / 360f, 0.6f, 0.9f);
        Shape shape;
        switch (Math.floorMod(hash >> 9, 4)) {
            case 0: shape = new Ellipse2D.Double(24, 6, 80, 80); break;
            case 1: shape = new RoundRectangle2D.Double(24, 6, 80, 80, 20, 20); break;
            case 2: shape = new Polygon(new int[] {64, 104, 24}, new int[] {6, 86, 86}, 3); break;
            default: shape = new Polygon(new int[] {64, 104, 64, 24}, new int[] {6, 46, 86, 46}, 4);
        }
        g.setColor(fill);
        g.fill(shape);
        g.setStroke(new BasicStroke(3f));
        g.setColor(fill.darker().darker());
        g.draw(shape);
        try {   // without fonts the picture is still usable, just unlabelled
            Font font;
            FontMetrics fm;
            int size = 18;
            do {
                font = new Font(Font.SANS_SERIF, Font.BOLD, size--);
                fm = g.getFontMetrics(font);
            } while (fm.stringWidth(name) > 124 && size > 7);
            g.setFont(font);
            g.setColor(Color.DARK_GRAY);
            g.drawString(name, Math.max(2, (128 - fm.stringWidth(name)) / 2), 114);
        } catch (Exception | Error e) {
            System.err.println("could not write the name on the image: " + e);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ----------------------------------------------------------------------------- word lists

    static Set<String> set(String words) { return new HashSet<>(Arrays.asList(words.split(" "))); }

    static Map<String, String> map(String pairs) {      // "went:go saw:see" -> {went=go, saw=see}
        Map<String, String> m = new HashMap<>();
        for (String p : pairs.split(" ")) m.put(p.substring(0, p.indexOf(':')), p.substring(p.indexOf(':') + 1));
        return m;
    }

    static final Set<String> DET = set("the a an this that these those every each some any no all both another either neither");
    static final Set<String> PRPS = set("my your his its our their");
    static final Set<String> PRON = set("i you he she it we they me him us them myself yourself himself herself itself ourselves themselves someone somebody something everyone everybody everything nobody nothing anyone anything");
    static final Set<String> PREP = set("in on at under over into onto with without from of by for about through across around behind near above below beside between inside outside after before during until since towards toward upon along past against among beneath within as than");
    static final Set<String> SUBORD = set("because if while although though unless whether");
    static final Set<String> LOC = set("in on at under over inside outside behind near above below beside between among beneath upon within against by");
    static final Set<String> DIR = set("to into onto towards toward from through across around along past up down out off away back");
    static final Set<String> TMP = set("after before during until since");
    static final Set<String> CONJ = set("and or but nor yet");
    static final Set<String> PARTICLES = set("up down out away back off");
    static final Set<String> NEG = set("not n't never");
    static final Set<String> ADV = set("very too also then again soon now there here always often sometimes just still already later once together yesterday today tomorrow ever even quite almost only so really maybe perhaps");
    static final Set<String> ADJ = set("big small little large tiny huge old young new good bad happy sad angry hungry tired scared afraid brave kind nice pretty ugly red blue green yellow black white brown orange pink purple gray grey dark bright sunny rainy cold hot warm wet dry long short tall high low fast slow loud quiet soft hard strong weak rich poor clever smart funny silly lonely friendly lovely sleepy busy empty full heavy light deep magic wild wooden golden great other same last first next whole own many much few several more most best better sick ill alone alive dead ready sure glad");
    static final Set<String> NOT_LY = set("family fly butterfly lily belly jelly bully holly ally reply supply");
    static final Set<String> NUMBERS = set("one two three four five six seven eight nine ten eleven twelve twenty hundred thousand");
    static final Map<String, String> MODALS = map("can:can could:could will:will would:would shall:shall should:should may:may might:might must:must ca:can wo:will 'll:will 'd:would");
    static final Map<String, String> AUX = map("am:VBP:be is:VBZ:be are:VBP:be was:VBD:be were:VBD:be be:VB:be been:VBN:be being:VBG:be 'm:VBP:be 're:VBP:be have:VBP:have has:VBZ:have had:VBD:have having:VBG:have 've:VBP:have do:VBP:do does:VBZ:do did:VBD:do");
    static final Map<String, String> WH = map("who:WP what:WP which:WDT where:WRB when:WRB why:WRB how:WRB");
    static final Map<String, String> PAST = map("went:go saw:see ran:run ate:eat took:take found:find gave:give came:come got:get made:make said:say told:tell thought:think knew:know brought:bring bought:buy caught:catch fell:fall felt:feel flew:fly left:leave met:meet sat:sit stood:stand swam:swim threw:throw woke:wake wrote:write drank:drink drove:drive began:begin broke:break built:build chose:choose dug:dig drew:draw fought:fight forgot:forget grew:grow heard:hear held:hold hid:hide kept:keep lost:lose rode:ride rang:ring sang:sing slept:sleep spoke:speak stole:steal taught:teach tore:tear understood:understand won:win wore:wear became:become sent:send spent:spend sold:sell led:lead shone:shine shot:shoot bit:bite blew:blow fed:feed added:add changed:change");
    static final Map<String, String> PARTICIPLE = map("seen:see gone:go eaten:eat taken:take given:give done:do known:know written:write broken:break fallen:fall stolen:steal hidden:hide forgotten:forget chosen:choose driven:drive flown:fly grown:grow spoken:speak thrown:throw worn:wear torn:tear ridden:ride sung:sing drunk:drink swum:swim begun:begin shown:show bitten:bite blown:blow woken:wake");
    static final Map<String, String> PLURALS = map("children:child men:man women:woman mice:mouse feet:foot teeth:tooth geese:goose people:person wolves:wolf leaves:leaf knives:knife wives:wife cookies:cookie movies:movie");
    static final Set<String> VERBS = set("put cut hit let set shut read hurt chase like love smile decide escape invite arrive dance move close use hope name share stare bake save wave hate place notice realize change raise race care live walk play jump look open want help call ask climb pull push kiss follow scream cry visit answer paint bark watch pick search fix wait listen touch laugh rush cook shout try carry hurry worry marry bury study reply stop hug grab drop plan nod clap hop rob beg chat pat rub wag knock kick lick kill fill pass miss mix learn turn clean return need start finish stay pray enjoy destroy obey greet hunt roar growl sniff whisper wonder order enter cover discover remember happen show pour count check thank guess agree believe bring dream explore rescue save sail fish wish wash brush talk eat sleep hide");
    static { VERBS.addAll(PAST.values()); VERBS.addAll(PARTICIPLE.values()); }
    static final Set<String> ABBREVIATIONS = set("mr mrs ms dr st prof");
    static final Pattern TOKEN = Pattern.compile("\\b(?:[Mm]rs?|[Mm]s|[Dd]r|[Ss]t|[Pp]rof)\\.|\\p{L}+(?:['’]\\p{L}+)*|\\d+(?:[.,]\\d+)*|\\S");
    static final Set<String> CLITICS = set("'s 'll 're 've 'm 'd");

    static boolean vowel(char c) { return "aeiou".indexOf(c) >= 0; }

    static boolean functionWord(String w) {
        return DET.contains(w) || PRPS.contains(w) || PRON.contains(w) || PREP.contains(w) || SUBORD.contains(w) || CONJ.contains(w)
                || NEG.contains(w) || ADV.contains(w) || MODALS.containsKey(w) || AUX.containsKey(w) || WH.containsKey(w) || w.equals("to");
    }

    /** Base form of a verb stem left after cutting "ed" or "ing": "chas" -> chase, "stopp" -> stop. */
    static String stem(String s) {
        int n = s.length();
        if (VERBS.contains(s + "e")) return s + "e";
        if (VERBS.contains(s) || n < 2) return s;
        char c = s.charAt(n - 1);
        if (n >= 3 && c == s.charAt(n - 2) && !vowel(c))
            return "lsfz".indexOf(c) >= 0 && !VERBS.contains(s.substring(0, n - 1)) ? s : s.substring(0, n - 1);
        if ("cvzu".indexOf(c) >= 0 || (c == 's' && vowel(s.charAt(n - 2)))) return s + "e";
        if (n >= 3 && n <= 4 && "kmnptdlbr".indexOf(c) >= 0 && "aiou".indexOf(s.charAt(n - 2)) >= 0 && !vowel(s.charAt(n - 3))) return s + "e";
        return s;
    }

    static String edLemma(String w) {
        String s = w.substring(0, w.length() - 2);
        if (s.endsWith("i")) return s.length() <= 2 ? s + "e" : s.substring(0, s.length() - 1) + "y";   // died, cried
        return s.endsWith("e") ? s + "e" : stem(s);                                                        // agreed
    }

    /** The base form of a known verb in its -s form ("goes" -> go), or null. */
    static String verbS(String w) {
        if (!w.endsWith("s") || w.endsWith("ss") || w.length() < 3) return null;
        String cut1 = w.substring(0, w.length() - 1), cut2 = w.substring(0, w.length() - 2);
        if (w.endsWith("ies") && VERBS.contains(cut2.substring(0, cut2.length() - 1) + "y")) return cut2.substring(0, cut2.length() - 1) + "y";
        if (w.endsWith("es") && VERBS.contains(cut2)) return cut2;
        return VERBS.contains(cut1) ? cut1 : null;
    }

    static boolean plural(String w) {
        return PLURALS.containsKey(w) || (w.length() > 3 && w.endsWith("s") && !w.endsWith("ss") && !w.endsWith("us") && !w.endsWith("is"));
    }

    static String singular(String w) {
        if (PLURALS.containsKey(w)) return PLURALS.get(w);
        if (!plural(w)) return w;
        if (w.endsWith("ies") && w.length() > 4) return w.substring(0, w.length() - 3) + "y";            // berries
        if (w.matches(".*(sses|shes|ches|xes|zes)") || (w.endsWith("oes") && w.length() > 5)) return w.substring(0, w.length() - 2);
        return w.substring(0, w.length() - 1);
    }

    static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\r': b.append("&#13;"); break;
                default: b.append((c < 0x20 && c != '\n' && c != '\t') || c >= 0xFFFE ? ' ' : c);
            }
        }
        return b.toString();
    }

    // ------------------------------------------------------------------------------ analysis

    static class Tok {
        final String form, low;
        String lemma, pos, deprel, id;
        boolean aux, first;     // aux: a form of be/have/do; first: the first word of its sentence

        Tok(String form) {
            this.form = form;
            low = form.toLowerCase(Locale.ROOT).replace('’', '\'');
            lemma = low;
        }

        boolean is(String... tags) { return Arrays.asList(tags).contains(pos); }
        boolean verb() { return pos.startsWith("VB"); }
        boolean noun() { return pos.startsWith("NN"); }
        boolean definite() { return verb() || pos.equals("MD"); }
    }

    record Role(String label, int head) {}

    /** Analyses one text; POS tags "?" (content word), "V?" and "V?s" (known verb) are resolved while parsing. */
    static class Analyzer {
        final Map<String, String> firstNoun = new HashMap<>();   // noun lemma -> id of its first token
        final Set<String> midCaps = new HashSet<>();             // words written with a capital inside a sentence

        String analyze(String text, String textId) {
            List<String> sentences = split(text);
            List<List<Tok>> tokens = new ArrayList<>();
            for (String s : sentences) tokens.add(tokenize(s));
            for (List<Tok> ts : tokens)
                for (Tok t : ts)
                    if (!t.first && Character.isUpperCase(t.form.charAt(0)) && !t.low.equals("i")) midCaps.add(t.low);
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<text id=\"" + esc(textId) + "\">\n");
            for (int k = 0; k < sentences.size(); k++) xml.append(sentence(k + 1, sentences.get(k), tokens.get(k)));
            return xml.append("</text>\n").toString();
        }

        /** Splits after . ! ? (with closing quotes and the following white space) and at blank lines. */
        static List<String> split(String text) {
            List<String> out = new ArrayList<>();
            int start = 0, n = text.length();
            for (int i = 0; i < n; i++) {
                char c = text.charAt(i);
                int j = i + 1;
                boolean end = false;
                if (c == '.' || c == '!' || c == '?') {
                    while (j < n && ".!?\"'”’)".indexOf(text.charAt(j)) >= 0) j++;
                    int w = i;
                    while (w > 0 && Character.isLetter(text.charAt(w - 1))) w--;
                    end = !(c == '.' && ((j < n && Character.isDigit(text.charAt(j))) || ABBREVIATIONS.contains(text.substring(w, i).toLowerCase(Locale.ROOT))));
                } else if (c == '\n') {
                    while (j < n && Character.isWhitespace(text.charAt(j)) && text.charAt(j) != '\n') j++;
                    end = j < n && text.charAt(j) == '\n';
                }
                if (!end) continue;
                while (j < n && Character.isWhitespace(text.charAt(j))) j++;
                if (text.substring(start, j).chars().noneMatch(Character::isLetterOrDigit)) continue;   // nothing to say yet
                out.add(text.substring(start, j));
                start = j;
                i = j - 1;
            }
            if (start < n) {
                if (!text.substring(start).isBlank()) out.add(text.substring(start));
                else if (!out.isEmpty()) out.set(out.size() - 1, out.get(out.size() - 1) + text.substring(start));
            }
            return out;
        }

        /** Words, numbers and single punctuation marks; "didn't" -> did n't, "he's" -> he 's. */
        static List<Tok> tokenize(String s) {
            List<Tok> ts = new ArrayList<>();
            Matcher m = TOKEN.matcher(s);
            while (m.find()) {
                String w = m.group(), low = w.toLowerCase(Locale.ROOT).replace('’', '\'');
                int cut = low.endsWith("n't") && low.length() > 3 ? low.length() - 3 : low.indexOf('\'');
                if (cut > 0 && (cut == low.length() - 3 && low.endsWith("n't") || CLITICS.contains(low.substring(cut)))) {
                    ts.add(new Tok(w.substring(0, cut)));
                    ts.add(new Tok(w.substring(cut)));
                } else ts.add(new Tok(w));
            }
            for (Tok t : ts)
                if (Character.isLetterOrDigit(t.form.charAt(0))) { t.first = true; break; }
            return ts;
        }

        String sentence(int sn, String original, List<Tok> ts) {
            for (int i = 0; i < ts.size(); i++) {
                ts.get(i).id = "s" + sn + "t" + (i + 1);
                lex(ts, i);
            }
            List<Role> roles = new ArrayList<>();
            Tok verb = parse(ts, roles);
            finish(ts);
            for (Tok t : ts) if (t.noun()) firstNoun.putIfAbsent(t.lemma, t.id);
            StringBuilder x = new StringBuilder("  <sentence>\n    <originalText>" + esc(original) + "</originalText>\n");
            for (Tok t : ts)
                x.append("    <token id=\"").append(t.id).append("\" form=\"").append(esc(t.form)).append("\" lemma=\"").append(esc(t.lemma))
                 .append("\" pos=\"").append(esc(t.pos)).append("\" deprel=\"").append(t.deprel).append("\"/>\n");
            if (verb != null) {
                for (int k = 0; k < ts.size(); k++)
                    if (ts.get(k).is("RB") && NEG.contains(ts.get(k).low)) { roles.add(new Role("AM-NEG", k)); break; }
                roles.sort(Comparator.comparingInt(Role::head));
                List<String> mentions = new ArrayList<>();     // one per role, null when its head is no noun
                int m = 0;
                for (Role r : roles) {
                    Tok h = ts.get(r.head());
                    String id = h.noun() ? "s" + sn + "m" + (++m) : null;
                    if (id != null) x.append("    <entityMention id=\"").append(id).append("\" entity=\"").append(firstNoun.get(h.lemma)).append("\"/>\n");
                    mentions.add(id);
                }
                x.append("    <frame name=\"").append(esc(verb.lemma)).append(".01\" root=\"").append(verb.id).append("\">\n");
                for (int k = 0; k < roles.size(); k++) {
                    x.append("      <role propBankRole=\"").append(roles.get(k).label()).append("\" headToken=\"").append(ts.get(roles.get(k).head()).id);
                    if (mentions.get(k) != null) x.append("\" entityMention=\"").append(mentions.get(k));
                    x.append("\"/>\n");
                }
                x.append("    </frame>\n");
            }
            return x.append("  </sentence>\n").toString();
        }

        /** First guess of a token's tag from the word lists and the word's ending. */
        void lex(List<Tok> ts, int i) {
            Tok t = ts.get(i), prev = i > 0 ? ts.get(i - 1) : null;
            String w = t.low, next = i + 1 < ts.size() ? ts.get(i + 1).low : "";
            boolean afterDet = prev != null && prev.is("DT", "PRP$");
            t.pos = "?";
            if (!Character.isLetterOrDigit(w.charAt(0)) && !(w.length() > 1 && w.charAt(0) == '\'')) {
                t.pos = ".!?".contains(w) ? "." : w.equals(",") ? "," : ":";
                t.lemma = t.form;
            } else if (Character.isDigit(w.charAt(0)) || NUMBERS.contains(w)) t.pos = "CD";
            else if (NEG.contains(w)) { t.pos = "RB"; t.lemma = w.equals("never") ? w : "not"; }
            else if (MODALS.containsKey(w)) { t.pos = "MD"; t.lemma = MODALS.get(w); }
            else if (w.equals("'s")) {
                boolean is = prev != null && (prev.is("PRP") || set("that there here what who where how").contains(prev.low));
                t.pos = is ? "VBZ" : "POS";
                t.lemma = is ? "be" : "'s";
                t.aux = is;
            } else if (AUX.containsKey(w)) {
                String[] a = AUX.get(w).split(":");
                t.pos = a[0];
                t.lemma = a[1];
                t.aux = true;
            } else if (DET.contains(w)) t.pos = "DT";
            else if (PRPS.contains(w) || (w.equals("her") && !next.isEmpty() && Character.isLetter(next.charAt(0)) && !functionWord(next))) t.pos = "PRP$";
            else if (PRON.contains(w) || w.equals("her")) t.pos = "PRP";
            else if (w.equals("to")) t.pos = "TO";
            else if (PARTICLES.contains(w)) t.pos = DET.contains(next) || PRPS.contains(next) ? "IN" : "RP";
            else if (PREP.contains(w) || SUBORD.contains(w)) t.pos = "IN";
            else if (CONJ.contains(w)) t.pos = "CC";
            else if (WH.containsKey(w)) t.pos = WH.get(w);
            else if (ADV.contains(w)) t.pos = "RB";
            else if (ADJ.contains(w) || (w.length() > 5 && w.matches(".*(ful|ous|less)"))) t.pos = "JJ";
            else if (w.endsWith("ly") && w.length() > 4 && !NOT_LY.contains(w)) t.pos = "RB";
            else if ((afterDet || (prev != null && prev.low.equals("very"))) && w.endsWith("ed") && w.length() > 4) t.pos = "JJ";  // the tired dog
            else if (afterDet || (!t.first && Character.isUpperCase(t.form.charAt(0)))) t.pos = "?";        // the walk, Riding Hood
            else if (PAST.containsKey(w)) { t.pos = "VBD"; t.lemma = PAST.get(w); }
            else if (PARTICIPLE.containsKey(w)) { t.pos = "VBN"; t.lemma = PARTICIPLE.get(w); }
            else if (w.endsWith("ed") && w.length() > 4) { t.pos = "VBD"; t.lemma = edLemma(w); }
            else if (w.endsWith("ing") && w.length() > 5 && ((prev != null && prev.aux && prev.lemma.equals("be"))
                    || VERBS.contains(stem(w.substring(0, w.length() - 3))))) { t.pos = "VBG"; t.lemma = stem(w.substring(0, w.length() - 3)); }
            else if (VERBS.contains(w)) t.pos = "V?";
            else if (verbS(w) != null) { t.pos = "V?s"; t.lemma = verbS(w); }
        }

        void noun(Tok t) {
            if (Character.isUpperCase(t.form.charAt(0)) && (!t.first || midCaps.contains(t.low) || t.low.endsWith(".")) && !PLURALS.containsKey(t.low)) {
                t.pos = "NNP";
                t.lemma = t.low;
            } else {
                t.pos = plural(t.low) ? "NNS" : "NN";
                t.lemma = singular(t.low);
            }
        }

        static boolean startsNP(Tok t, boolean obj) { return t.is("DT", "PRP$", "CD", "JJ", "PRP", "?") || (obj && t.is("V?", "V?s")); }
        static boolean verbish(Tok t, boolean hasSubject) { return t.definite() || t.is("V?", "V?s") || (hasSubject && t.is("?")); }

        /** Finds subject, verb (group), objects and prepositional phrases; returns the frame's verb or null. */
        Tok parse(List<Tok> ts, List<Role> roles) {
            int n = ts.size(), i = 0;
            while (i < n) {     // leading adverbs, conjunctions, punctuation and phrases: "Then, in the morning, ..."
                Tok t = ts.get(i);
                if (t.is("RB", "CC", ",", ":", ".", "WRB", "WP", "WDT")) i++;
                else if (t.is("IN", "TO") && !SUBORD.contains(t.low)) i = pp(ts, i, roles, false);
                else break;
            }
            List<Integer> subject = new ArrayList<>();
            while (i < n && startsNP(ts.get(i), false)) {
                subject.clear();
                i = nps(ts, i, false, subject, "SBJ");
                while (i < n && ts.get(i).is("IN") && !SUBORD.contains(ts.get(i).low)) i = pp(ts, i, null, false);   // the dog in the house
                if (i + 1 >= n || !ts.get(i).is(",") || !startsNP(ts.get(i + 1), false)) break;
                for (int h : subject) ts.get(h).deprel = "ADV";      // "One morning, Mia ...": not the subject yet
                i++;
            }
            while (i < n && ts.get(i).is("RB", ",")) i++;
            if (i < n && !verbish(ts.get(i), !subject.isEmpty()))
                while (i < n && !ts.get(i).definite()) i++;
            if (i >= n) {
                if (!subject.isEmpty()) ts.get(subject.get(0)).deprel = "ROOT";
                return null;
            }
            Tok lastAux = null;         // auxiliaries and modals: "did not see", "had been running", "can swim"
            while (ts.get(i).aux || ts.get(i).is("MD")) {
                int j = i + 1;
                while (j < n && ts.get(j).is("RB")) j++;
                if (j >= n || !takesVerb(ts.get(i), ts.get(j))) break;
                ts.get(i).deprel = "VC";
                lastAux = ts.get(i);
                i = j;
            }
            Tok v = ts.get(i);
            String aux = lastAux == null ? "" : lastAux.is("MD") ? "do" : lastAux.lemma;   // modals take a base form like "do"
            if (v.is("V?", "V?s", "?")) {
                if (aux.equals("do") || (aux.isEmpty() && subject.isEmpty())) v.pos = "VB";
                else if (!aux.isEmpty()) v.pos = v.low.endsWith("ing") ? "VBG" : "VBN";
                else if (v.is("V?s") || (v.is("?") && plural(v.low))) {
                    if (v.is("?")) v.lemma = singular(v.low);
                    v.pos = "VBZ";
                } else v.pos = "VBP";
            } else if (v.is("VBD") && (aux.equals("be") || aux.equals("have"))) v.pos = "VBN";
            v.deprel = "ROOT";
            boolean passive = aux.equals("be") && v.is("VBN"), copula = v.lemma.equals("be");
            for (int s : subject) addRole(ts, roles, passive ? "A1" : "A0", s);
            int objects = 0;
            boolean open = true;        // still in the main clause
            for (i++; i < n; ) {
                Tok t = ts.get(i);
                if (!open || t.deprel != null) i++;
                else if (t.is("RP")) { t.deprel = "PRT"; i++; }
                else if (t.is("TO") && i + 1 < n && infinitive(ts, i + 1)) {      // wanted to play
                    Tok inf = ts.get(i + 1);
                    t.deprel = "OPRD";
                    inf.deprel = "IM";
                    inf.pos = "VB";
                    i += 2;
                } else if (t.is("IN", "TO") && !SUBORD.contains(t.low)) i = pp(ts, i, roles, passive);
                else if (startsNP(t, true)) {
                    List<Integer> heads = new ArrayList<>();
                    i = nps(ts, i, true, heads, copula ? "PRD" : "OBJ");
                    for (int h : heads) if (objects < 2) addRole(ts, roles, objects == 0 ? "A1" : "A2", h);
                    objects++;
                } else {
                    open = !(t.is("CC", "IN", "WP", "WRB", "WDT") || t.definite());   // "and ...", "because ...", a second verb
                    i++;
                }
            }
            return v;
        }

        static boolean takesVerb(Tok aux, Tok t) {
            if (t.definite()) return true;
            return t.is("V?", "V?s", "?") && (aux.is("MD") || aux.lemma.equals("do"));
        }

        static boolean infinitive(List<Tok> ts, int k) {
            Tok t = ts.get(k);
            return t.is("V?", "V?s") || (t.aux && t.is("VB", "VBP"))
                    || (t.is("?") && k + 1 < ts.size() && ts.get(k + 1).is("DT", "PRP$", "PRP"));
        }

        /** A noun phrase with coordinated ones ("the dog and the cat"); adds the heads, returns the end. */
        int nps(List<Tok> ts, int i, boolean obj, List<Integer> heads, String deprel) {
            int[] r = np(ts, i, obj);
            mark(ts, i, r, deprel);
            heads.add(r[0]);
            int end = r[1];
            while (end + 1 < ts.size() && ts.get(end).is("CC") && startsNP(ts.get(end + 1), obj)) {
                int[] q = np(ts, end + 1, obj);
                if (obj && q[1] < ts.size() && verbish(ts.get(q[1]), true)) break;   // "... and the dog barked"
                ts.get(end).deprel = "COORD";
                mark(ts, end + 1, q, "CONJ");
                heads.add(q[0]);
                end = q[1];
            }
            return end;
        }

        /** Determiners and adjectives, then the head noun (a compound's last word); returns {head, end}. */
        int[] np(List<Tok> ts, int i, boolean obj) {
            int n = ts.size(), j = i, head = -1;
            if (ts.get(i).is("PRP")) return new int[] {i, i + 1};
            boolean mod = false, fresh = true;
            while (j < n && (ts.get(j).is("DT", "PRP$", "CD", "JJ")
                    || (ts.get(j).is("RB") && !NEG.contains(ts.get(j).low) && j + 1 < n && ts.get(j + 1).is("JJ")))) { j++; mod = true; }
            while (j < n) {
                Tok t = ts.get(j);
                if (head >= 0 && t.is("POS")) {         // the dog's (big) bone
                    j++;
                    while (j < n && ts.get(j).is("JJ", "CD")) j++;
                    fresh = mod = true;
                    continue;
                }
                boolean content = t.is("?") || (fresh && t.is("V?", "V?s") && (obj || mod));
                if (!content || !(fresh || extend(ts, head, j, obj))) break;
                head = j++;
                fresh = false;
            }
            return new int[] {head < 0 ? j - 1 : head, j};
        }

        /** Whether the content word at j continues the noun phrase whose head so far is at head. */
        static boolean extend(List<Tok> ts, int head, int j, boolean obj) {
            if (!ts.get(j).is("?")) return false;
            if (Character.isUpperCase(ts.get(head).form.charAt(0)) && Character.isUpperCase(ts.get(j).form.charAt(0))) return true;
            if (obj) return j + 1 >= ts.size() || ts.get(j + 1).is(".", ",", ":", "IN", "TO", "CC");  // ate the apple pie.
            for (int k = j + 1; k < ts.size() && !ts.get(k).is(".", ",", "CC", "IN", "WRB", "WP", "WDT"); k++)
                if (ts.get(k).definite()) return true;                                                 // the fire truck arrived
            return false;
        }

        void mark(List<Tok> ts, int from, int[] r, String deprel) {
            Tok h = ts.get(r[0]);
            if (h.is("JJ") && r[0] > from && ts.get(r[0] - 1).is("DT", "PRP$")) h.pos = "?";        // the cold
            for (int k = from; k < r[1]; k++) {
                Tok t = ts.get(k);
                if (t.is("?", "V?", "V?s")) noun(t);
                if (k == r[0]) t.deprel = deprel;
                else if (t.deprel == null) t.deprel = t.is("POS") ? "SUFFIX" : t.low.endsWith(".") ? "TITLE" : "NMOD";
            }
        }

        int pp(List<Tok> ts, int i, List<Role> roles, boolean passive) {
            Tok p = ts.get(i);
            if (i + 1 >= ts.size() || !startsNP(ts.get(i + 1), true)) return i + 1;
            List<Integer> heads = new ArrayList<>();
            int end = nps(ts, i + 1, true, heads, "PMOD");
            String w = p.low, label = null;
            if (roles == null || w.equals("of")) p.deprel = "NMOD";
            else if (passive && w.equals("by")) { p.deprel = "LGS"; label = "A0"; }
            else if (LOC.contains(w)) { p.deprel = "LOC"; label = "AM-LOC"; }
            else if (DIR.contains(w)) { p.deprel = "DIR"; label = "AM-DIR"; }
            else if (TMP.contains(w)) { p.deprel = "TMP"; label = "AM-TMP"; }
            else { p.deprel = "ADV"; label = "A2"; }
            if (label != null) for (int h : heads) addRole(ts, roles, label, h);
            return end;
        }

        /** Only nouns and pronouns (or a lone determiner: "That was fun") fill roles. */
        static void addRole(List<Tok> ts, List<Role> roles, String label, int head) {
            if (ts.get(head).noun() || ts.get(head).is("PRP", "DT")) roles.add(new Role(label, head));
        }

        /** Settles the tags still open and gives every token without one a dependency relation. */
        void finish(List<Tok> ts) {
            for (int k = 0; k < ts.size(); k++) {
                Tok t = ts.get(k);
                if (t.is("?")) noun(t);
                else if (t.is("V?")) t.pos = k > 0 && ts.get(k - 1).is("TO", "MD") ? "VB" : "VBP";
                else if (t.is("V?s")) t.pos = "VBZ";
                if (t.deprel == null)
                    t.deprel = t.is(".", ",", ":") ? "P" : t.is("DT", "PRP$", "JJ", "CD") ? "NMOD" : t.is("POS") ? "SUFFIX"
                            : t.is("RB", "IN", "TO", "WRB") ? "ADV" : t.is("RP") ? "PRT" : t.is("CC") ? "COORD" : "DEP";
            }
        }
    }
}
