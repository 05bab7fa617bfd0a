/*
 * MuseStandIn: a plain stand-in for the MUSE web service (analysis service and image service),
 * written for the plug-in, because the real service cannot be had here. It answers the two calls
 * the plug-in makes (MuseHTTPStoryParser, ImageGetter, MUSEHelper):
 *
 *   POST /service/srl/amuse-xml/          form fields text, textId -> analysis XML (jaxb.Text)
 *   GET  /service/spritely/image/{name}   -> a PNG drawn from the name, or 204 No Content when the
 *                                            name is not letters only
 *
 * The analysis follows plain rules, not a language model. Sentences end after . ! ? and a short
 * list of determiners, prepositions and negations tells the parts apart. The subject is the first
 * other word of a sentence; the verb (the ROOT) is the word right after it, negations skipped; a
 * noun is the subject or a word right after a determiner. One frame per sentence with a verb,
 * named lemma.01: A0 the subject, A1 the first noun after the verb, A2 a noun after "to", AM-NEG a
 * negation. Lemmas are lower case, with a final -s dropped from the verb and from plural nouns.
 * It needs nothing but the JDK:
 *     java stubs/muse/MuseStandIn.java [PORT]      (default port 8321, bound to 127.0.0.1)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class MuseStandIn {

    static final String ANALYSIS_PATH = "/service/srl/amuse-xml/";
    static final String IMAGE_PATH = "/service/spritely/image/";
    static final Set<String> DETERMINERS = Set.of("the", "a", "an", "this", "that", "his", "her", "its", "my", "your", "their", "some");
    static final Set<String> PREPOSITIONS = Set.of("to", "in", "on", "at", "upon", "into", "from", "with", "of", "by", "for", "under", "over");
    static final Set<String> NEGATIONS = Set.of("not", "never");
    static final Pattern SENTENCE = Pattern.compile("[^.!?]*(?:[.!?]+\\s*|$)");
    static final Pattern TOKEN = Pattern.compile("[\\p{L}\\p{N}']+|\\S");

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8321;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", MuseStandIn::handle);
        server.start();
        System.out.println("MUSE stand-in listening on http://127.0.0.1:" + port + "/");
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = null;
        String type = null;
        if (ex.getRequestMethod().equals("POST") && path.equals(ANALYSIS_PATH)) {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            body = analyze(form.getOrDefault("text", ""), form.getOrDefault("textId", "")).getBytes(StandardCharsets.UTF_8);
            type = "application/xml; charset=UTF-8";
        } else if (ex.getRequestMethod().equals("GET") && path.startsWith(IMAGE_PATH)) {
            String name = path.substring(IMAGE_PATH.length());
            if (name.matches("\\p{L}+")) {
                body = drawImage(name);
                type = "image/png";
            }
        }
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } else {
            ex.sendResponseHeaders(path.startsWith(IMAGE_PATH) ? 204 : 404, -1);
        }
        ex.close();
    }

    /** A disc in a colour chosen from the lower-cased name (the plug-in caches images that way). */
    static byte[] drawImage(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(Math.floorMod(name.toLowerCase(Locale.ROOT).hashCode(), 360) / 360f, 0.6f, 0.9f));
        g.fillOval(4, 4, 56, 56);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Lower case, with a final -s dropped ("chases" -> chase, "dogs" -> dog, but "glass", "was"). */
    static String lemma(String low) {
        return low.length() > 3 && low.endsWith("s") && !low.endsWith("ss") ? low.substring(0, low.length() - 1) : low;
    }

    static String analyze(String text, String textId) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<text id=\"" + esc(textId) + "\">\n");
        Map<String, String> entities = new HashMap<>();    // noun lemma -> id of its first token
        Matcher sentences = SENTENCE.matcher(text);
        int sn = 0;
        while (sentences.find()) {
            if (!sentences.group().isBlank()) sentence(xml, ++sn, sentences.group(), entities);
        }
        return xml.append("</text>\n").toString();
    }

    static void sentence(StringBuilder xml, int sn, String original, Map<String, String> entities) {
        List<String> forms = new ArrayList<>();
        for (Matcher m = TOKEN.matcher(original); m.find(); ) forms.add(m.group());
        int n = forms.size();
        String[] low = new String[n], lemma = new String[n], pos = new String[n];
        for (int i = 0; i < n; i++) {
            low[i] = lemma[i] = forms.get(i).toLowerCase(Locale.ROOT);
            pos[i] = DETERMINERS.contains(low[i]) ? "DT" : PREPOSITIONS.contains(low[i]) ? "IN" : NEGATIONS.contains(low[i]) ? "RB"
                    : Character.isLetterOrDigit(low[i].charAt(0)) ? null : ".";
        }
        int subject = 0, verb = -1, negation = -1, a1 = -1, a2 = -1;
        while (subject < n && pos[subject] != null) subject++;
        for (int i = subject + 1; i < n && verb < 0; i++) {
            if (pos[i] == null) verb = i;
            else if (!pos[i].equals("RB")) break;
        }
        for (int i = 0; i < n; i++) {
            if (pos[i] != null) {
                if (pos[i].equals("RB") && negation < 0) negation = i;
                continue;
            }
            boolean noun = i == subject || (i > 0 && "DT".equals(pos[i - 1]));
            if (i == verb || noun) lemma[i] = lemma(low[i]);
            pos[i] = i == verb ? "VB" : noun ? "NN" : null;
            if (!noun) continue;
            entities.putIfAbsent(lemma[i], "s" + sn + "t" + (i + 1));
            if (verb < 0 || i < verb) continue;
            if (a2 < 0 && i > 1 && low[i - 2].equals("to")) a2 = i;
            else if (a1 < 0) a1 = i;
        }
        xml.append("  <sentence>\n    <originalText>").append(esc(original)).append("</originalText>\n");
        for (int i = 0; i < n; i++) {
            xml.append("    <token id=\"s").append(sn).append('t').append(i + 1).append("\" form=\"").append(esc(forms.get(i)))
               .append("\" lemma=\"").append(esc(lemma[i])).append('"');
            if (pos[i] != null) xml.append(" pos=\"").append(pos[i]).append('"');
            if (i == verb) xml.append(" deprel=\"ROOT\"");
            xml.append("/>\n");
        }
        if (verb >= 0) {
            String[] labels = {"A0", "A1", "A2"};
            int[] heads = {subject, a1, a2};
            StringBuilder roles = new StringBuilder();
            for (int k = 0; k < 3; k++) {
                if (heads[k] < 0) continue;
                String mention = "s" + sn + "m" + (k + 1);
                xml.append("    <entityMention id=\"").append(mention).append("\" entity=\"").append(entities.get(lemma[heads[k]])).append("\"/>\n");
                roles.append("      <role propBankRole=\"").append(labels[k]).append("\" headToken=\"s").append(sn).append('t').append(heads[k] + 1)
                     .append("\" entityMention=\"").append(mention).append("\"/>\n");
            }
            if (negation >= 0)
                roles.append("      <role propBankRole=\"AM-NEG\" headToken=\"s").append(sn).append('t').append(negation + 1).append("\"/>\n");
            xml.append("    <frame name=\"").append(esc(lemma[verb])).append(".01\" root=\"s").append(sn).append('t').append(verb + 1).append("\">\n")
               .append(roles).append("    </frame>\n");
        }
        xml.append("  </sentence>\n");
    }
}
