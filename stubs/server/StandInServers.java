// Stand-in for the outside servers the app calls: directory search, branches, photos and images
// (ws/img.directory.example), autocomplete, app version, URL shortener, SMS gateway (HTTPS), AdTwig
// ad server and click server (HTTPS). Every answer is computed from the request and stubs/data.
// Run from the project root: java stubs/server/StandInServers.java
// HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443 (stubs/keystore.jks); the host is chosen by the Host
// header. Accepted SMS go to target/stand-in/sms-outbox.txt, click hits to target/stand-in/click-hits.txt.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers the app's outside HTTP and HTTPS calls from local data, all through one handler that
 * picks a reply by Host header and path. main loads three tab-separated tables into static lists
 * once, then starts both servers. Each request goes through atender, which parses the query with
 * parametros and hands it to a builder such as buscar, sucursales, autocompletar or anuncio; these
 * filter the rows and write XML by hand, escaping values with esc. The shortener's largas list is
 * shared by all request threads under a lock, and anotar appends SMS and click lines under a
 * class-wide lock.
 */
public class StandInServers {

	/**
	 * Every path here is relative, so the process must be started from the project root or the
	 * data and keystore are not found.
	 */
	static final Path DATA = Paths.get("stubs", "data");
	static final Path OUTBOX = Paths.get("target", "stand-in", "sms-outbox.txt");
	static final Path HITS = Paths.get("target", "stand-in", "click-hits.txt");
	static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/** Columns of listings.tsv. */
	static final int ID = 0, COMP = 1, BRANCH = 2, PAIS = 3, PAIS_NAME = 4, CIUDAD = 5, CATEGORIA = 6, NOMBRE = 7,
			SEDE = 8, DIRECCION = 9, LAT = 10, LON = 11, EMAIL = 12, RATING = 13, WEB = 14, LEMA = 15, GRATIS = 16,
			LOGO = 17, FOTOS = 18, TELEFONOS = 19;
	/** Columns of ads.tsv. */
	static final int AD_ID = 0, AD_APP = 1, AD_KEY = 2, AD_TIPO = 3, AD_ESPACIO = 4, AD_MEDIA = 5, AD_TYPE = 6,
			AD_LINK = 7, AD_CUERPO = 8, AD_PALABRAS = 9;

	/**
	 * Filled once by main before either server starts and only read afterwards, so request threads
	 * share them without locking.
	 */
	static List<String[]> listings, ads, versions;
	/** Long URLs given to the shortener; the short URL /s/n is entry n-1. */
	static final List<String> largas = new ArrayList<>();

	/**
	 * The data is read before any port is bound, so a missing or malformed table stops startup
	 * with no server listening.
	 */
	public static void main(String[] args) throws Exception {
		listings = leer("listings.tsv");
		ads = leer("ads.tsv");
		versions = leer("versions.tsv");
		// OUTBOX and HITS share this parent folder, so one call prepares both files for anotar.
		Files.createDirectories(OUTBOX.getParent());
		char[] clave = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = Files.newInputStream(Paths.get("stubs", "keystore.jks"))) {
			ks.load(in, clave);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, clave);
		SSLContext ssl = SSLContext.getInstance("TLS");
		// Null trust managers and random source make SSLContext use its defaults; the server
		// presents the key from the keystore.
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer s : List.of(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0), https)) {
			s.createContext("/", StandInServers::atender);
			// Each server gets its own cached pool, so a slow request does not hold up others.
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		System.out.println("Stand-in servers on 127.0.0.1:80 and 127.0.0.1:443");
	}

	/** Rows of a tab-separated data file, skipping # comments. */
	static List<String[]> leer(String archivo) throws IOException {
		// The split limit of -1 keeps trailing empty fields, so a row ending in a tab still has an
		// empty last column (for ads, AD_PALABRAS at index 9) instead of a shorter array.
		List<String[]> filas = new ArrayList<>();
		for (String linea : Files.readAllLines(DATA.resolve(archivo), UTF_8))
			if (!linea.isBlank() && !linea.startsWith("#"))
				filas.add(linea.split("\t", -1));
		return filas;
	}

	/**
	 * Routes are tested in order and the first match answers; no match gives an empty 404.
	 */
	static void atender(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			// Drops a port suffix and lowercases, so "WS.Directory.Example:80" matches
			// ws.directory.example; a missing Host becomes "" and every route misses.
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> q = parametros(ex.getRequestURI().getRawQuery());
			String op = q.getOrDefault("op", "");
			// For "/fotos/42/mini/a.png" partes is ["", "fotos", "42", "mini", "a.png"]: the
			// leading empty element shifts every index by one, so partes[2] is the listing id and
			// partes[4] the file.
			String[] partes = path.split("/");
			if (host.equals("ws.directory.example") && path.equals("/SearchService2.3.0/MobileService.aspx")
					&& (op.equals("BasicSearch") || op.equals("SearchWithGPS")))
				xml(ex, buscar(q, op.equals("SearchWithGPS")));
			else if (host.equals("ws.directory.example") && path.equals("/SearchService2.3.1/MobileService.aspx")
					&& op.equals("SearchBranches"))
				xml(ex, sucursales(q));
			else if (host.equals("autocomplete.directory.example") && path.equals("/autocomplete-prototype/que"))
				xml(ex, autocompletar(q));
			else if (host.equals("img.directory.example") && path.matches("/logos/[^/]+"))
				imagen(ex, partes[2]);
			else if (host.equals("img.directory.example") && path.matches("/fotos/[^/]+/photos.xml")
					&& fotos(partes[2]).length > 0)
				xml(ex, galeria(partes[2]));
			else if (host.equals("img.directory.example") && path.matches("/fotos/[^/]+/(mini|foto)/[^/]+")
					&& Arrays.asList(fotos(partes[2])).contains(partes[4]))
				imagen(ex, partes[4]);
			else if (host.equals("appsversion.company.example") && version(path.substring(1)) != null)
				responder(ex, 200, "application/json", "{\"Version\":\"" + version(path.substring(1)) + "\"}");
			else if (host.equals("api.directorio.example") && path.equals("/api/urlshort")
					&& ex.getRequestMethod().equals("POST"))
				acortar(ex);
			else if (host.equals("api.directorio.example") && path.matches("/s/[1-9]\\d*")
					&& Integer.parseInt(partes[2]) <= largas.size()) {
				// The route's regex admits only a positive number without leading zeros, and the
				// size check keeps n within largas. The multi-argument URI constructor
				// percent-encodes characters a URI does not allow, so the Location header stays
				// ASCII.
				ex.getResponseHeaders().set("Location", new URI(null, largas.get(Integer.parseInt(partes[2]) - 1), null).toASCIIString());
				responder(ex, 302, null, "");
			} else if (host.equals("soa.inalambria.com") && path.equals("/IMPWebServiceSend.asmx/SendWithUser"))
				sms(ex, q);
			else if (host.equals("ads.adtwig.example") && path.equals("/adtwig/anuncio.php"))
				xml(ex, anuncio(q));
			else if (host.equals("ads.adtwig.example") && path.matches("/adtwig/img/[^/]+"))
				imagen(ex, partes[3]);
			else if (host.equals("secure.clickserver.example") && path.equals("/WebServices/wsclic.php")) {
				// One tab-separated line per click; an absent parameter is written as the text
				// null.
				anotar(HITS, q.get("aplicacionID") + "\t" + q.get("publicidadID") + "\t" + q.get("espacio"));
				responder(ex, 200, "text/plain", "OK");
			} else
				responder(ex, 404, null, "");
		} catch (Exception e) {
			// A failure such as a GPS search without Latitude (parseDouble of null throws) is
			// printed and answered with an empty 500.
			e.printStackTrace();
			responder(ex, 500, null, "");
		}
	}

	/** Query parameters, decoded and trimmed; raw UTF-8 bytes in the URL arrive as Latin-1 chars. */
	static Map<String, String> parametros(String raw) {
		Map<String, String> m = new HashMap<>();
		// The raw query's chars are turned back into bytes as Latin-1 and read as UTF-8 before
		// percent-decoding. A pair without '=' or with an empty name is skipped, '+' decodes to a
		// space, and a repeated name keeps its last value, so "a=1&a=2" gives a=2.
		if (raw != null)
			for (String par : new String(raw.getBytes(ISO_8859_1), UTF_8).split("&")) {
				int i = par.indexOf('=');
				if (i > 0)
					m.put(URLDecoder.decode(par.substring(0, i), UTF_8), URLDecoder.decode(par.substring(i + 1), UTF_8).trim());
			}
		return m;
	}

	/** Lower case without accents, for comparing names. */
	static String norm(String s) {
		// NFD splits an accented letter into base letter plus combining mark and \p{M} removes the
		// marks, so "Bogotá " becomes "bogota"; null becomes "".
		return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
	}

	static boolean enPais(String[] l, String pais) {
		// The name column is normalized, but the code column is compared as stored, so a code
		// matches only if the table holds it in lower case.
		return norm(pais).equals(norm(l[PAIS_NAME])) || norm(pais).equals(l[PAIS]);
	}

	static double km(String[] l, double lat, double lon) {
		double la = Math.toRadians(Double.parseDouble(l[LAT])), dLa = la - Math.toRadians(lat);
		double dLo = Math.toRadians(Double.parseDouble(l[LON]) - lon);
		double a = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLo / 2), 2);
		// Haversine with 12742 km as Earth's diameter (twice 6371); points one degree of latitude
		// apart give about 111.2 km.
		return 12742 * Math.asin(Math.sqrt(a));
	}

	/** BasicSearch (country, city) or SearchWithGPS (within Radio km, nearest first); What matches category or name. */
	static String buscar(Map<String, String> q, boolean gps) {
		// Only the GPS search reads coordinates; the basic search leaves them at 0 and never calls
		// km.
		double lat = gps ? Double.parseDouble(q.get("Latitude")) : 0, lon = gps ? Double.parseDouble(q.get("Longitude")) : 0;
		List<String[]> zona = new ArrayList<>();
		for (String[] l : listings)
			if (gps ? km(l, lat, lon) <= Double.parseDouble(q.getOrDefault("Radio", "50"))
					: enPais(l, q.get("Country")) && norm(q.get("Where")).equals(norm(l[CIUDAD])))
				zona.add(l);
		// A missing What normalizes to "", which every string contains, so the whole zone is
		// returned.
		String what = norm(q.get("What"));
		List<String[]> hallados = new ArrayList<>();
		for (String[] l : zona)
			if (norm(l[CATEGORIA]).contains(what) || norm(l[NOMBRE]).contains(what))
				hallados.add(l);
		if (gps)
			hallados.sort(Comparator.comparingDouble(l -> km(l, lat, lon)));
		// The menu names the first hit's category, or the requested What when nothing matched; its
		// count is all hits, not the page.
		String categoria = hallados.isEmpty() ? q.getOrDefault("What", "") : hallados.get(0)[CATEGORIA];
		StringBuilder sb = new StringBuilder(XML + "<searchResult><menus><menu name=\"").append(esc(categoria))
				.append("\" count=\"").append(hallados.size()).append("\"/></menus><advertises>");
		// Pages count from 1: PageNumber 2 with PageSize 10 gives desde 10 and rows 10 to 19. Both
		// subList bounds are clamped, so a page past the end is empty.
		int size = Integer.parseInt(q.getOrDefault("PageSize", "10")), desde = (Integer.parseInt(q.getOrDefault("PageNumber", "1")) - 1) * size;
		for (String[] l : hallados.subList(Math.min(desde, hallados.size()), Math.min(desde + size, hallados.size())))
			anuncio(sb, l, gps ? String.format(Locale.ROOT, "%.2f", km(l, lat, lon)) : "-1");
		sb.append("</advertises><refinement>");
		// Refinement lists the other categories of the whole zone, not just the hits, each once in
		// table order.
		Set<String> otras = new LinkedHashSet<>();
		for (String[] l : zona)
			if (!l[CATEGORIA].equals(categoria))
				otras.add(l[CATEGORIA]);
		for (String c : otras)
			sb.append("<menu name=\"").append(esc(c)).append("\"/>");
		return sb.append("</refinement></searchResult>").toString();
	}

	/** One advertise element with its products, address and phones. */
	static void anuncio(StringBuilder sb, String[] l, String distancia) {
		// moreBranches is 1 when any other row, compared by identity, carries the same company id.
		boolean sucursales = listings.stream().anyMatch(o -> o != l && o[COMP].equals(l[COMP]));
		sb.append("<advertise id=\"").append(l[ID]).append("\" name=\"").append(esc(l[SEDE]))
				.append("\" commercialName=\"").append(esc(l[NOMBRE])).append("\" latitude=\"").append(l[LAT])
				.append("\" longitude=\"").append(l[LON]).append("\" email=\"").append(esc(l[EMAIL]))
				.append("\" rating=\"").append(l[RATING]).append("\" compId=\"").append(l[COMP])
				.append("\" moreBranches=\"").append(sucursales ? "1" : "0").append("\" branchId=\"").append(l[BRANCH])
				.append("\" distance=\"").append(distancia).append("\"><products>");
		// A product is written only for a non-empty value; the logo and gallery URLs are built to
		// point back at this server's img host, where imagen and galeria answer them.
		producto(sb, "1", l[WEB]);
		producto(sb, "6", l[LOGO].isEmpty() ? "" : "http://img.directory.example/logos/" + l[LOGO]);
		producto(sb, "8", l[LEMA]);
		producto(sb, "37", l[GRATIS]);
		producto(sb, "60", l[FOTOS].isEmpty() ? "" : "http://img.directory.example/fotos/" + l[ID] + "/photos.xml");
		sb.append("</products><address street=\"").append(esc(l[DIRECCION])).append("\" cityName=\"")
				.append(esc(l[CIUDAD])).append("\"/><phones>");
		// TELEFONOS holds ';'-separated phones, each written type:number:typename:freecall, e.g.
		// "1:5551234:Main:0".
		for (String tel : l[TELEFONOS].split(";")) {
			String[] t = tel.split(":");
			sb.append("<phone type=\"").append(t[0]).append("\" number=\"").append(t[1]).append("\" typename=\"")
					.append(esc(t[2])).append("\" freecall=\"").append(t[3]).append("\"/>");
		}
		sb.append("</phones></advertise>");
	}

	static void producto(StringBuilder sb, String tipo, String valor) {
		if (!valor.isEmpty())
			sb.append("<product typeId=\"").append(tipo).append("\" value=\"").append(esc(valor)).append("\"/>");
	}

	/** The company's listings in the country, only those in the Where city when it is given. */
	static String sucursales(Map<String, String> q) {
		StringBuilder sb = new StringBuilder(XML + "<searchResult><advertises>");
		// Branch queries carry no position, so every distance here is "-1".
		for (String[] l : listings)
			if (l[COMP].equals(q.get("CompanyId")) && enPais(l, q.get("Country"))
					&& (!q.containsKey("Where") || norm(q.get("Where")).equals(norm(l[CIUDAD]))))
				anuncio(sb, l, "-1");
		return sb.append("</advertises></searchResult>").toString();
	}

	/** Photo files of a listing (none for an unknown one). */
	static String[] fotos(String id) {
		// The first row with this id and a non-empty photo column wins; its files are
		// comma-separated.
		for (String[] l : listings)
			if (l[ID].equals(id) && !l[FOTOS].isEmpty())
				return l[FOTOS].split(",");
		return new String[0];
	}

	/** Paths relative to the folder of photos.xml, as PicturesWSHandler expects. */
	static String galeria(String id) {
		StringBuilder sb = new StringBuilder(XML + "<sites>");
		for (String f : fotos(id))
			sb.append("<site><thumbnail>mini/").append(f).append("</thumbnail><pic>foto/").append(f).append("</pic></site>");
		return sb.append("</sites>").toString();
	}

	/** Categories, then names, of the city's listings that start with the term. */
	static String autocompletar(Map<String, String> q) {
		Set<String> nombres = new LinkedHashSet<>();
		// The outer loop over columns puts every matching category ahead of any name. The
		// LinkedHashSet keeps first-seen order and drops repeats, so a name equal to a category
		// appears once; a missing term matches everything.
		for (int col : new int[] {CATEGORIA, NOMBRE})
			for (String[] l : listings)
				if (enPais(l, q.get("countryname")) && norm(q.get("cityname")).equals(norm(l[CIUDAD]))
						&& norm(l[col]).startsWith(norm(q.get("term"))))
					nombres.add(l[col]);
		StringBuilder sb = new StringBuilder(XML + "<names>");
		for (String n : nombres)
			sb.append("<name>").append(esc(n)).append("</name>");
		return sb.append("</names>").toString();
	}

	/**
	 * First row whose key column equals the app, else null, which atender turns into 404.
	 */
	static String version(String app) {
		for (String[] v : versions)
			if (v[0].equals(app))
				return v[1];
		return null;
	}

	/** POST form LargeUrl: answers {"url": short}; the same long URL keeps its short one. */
	static void acortar(HttpExchange ex) throws IOException {
		// The form body is read as Latin-1 so parametros can re-read its bytes as UTF-8, the same
		// as for a query.
		String larga = parametros(new String(ex.getRequestBody().readAllBytes(), ISO_8859_1)).get("LargeUrl");
		if (larga == null || larga.isEmpty()) {
			responder(ex, 404, null, "");
			return;
		}
		int n;
		// Check, add and index run under one lock, so two threads posting the same URL still get
		// one entry; the first long URL gets /s/1.
		synchronized (largas) {
			if (!largas.contains(larga))
				largas.add(larga);
			n = largas.indexOf(larga) + 1;
		}
		responder(ex, 200, "application/json", "{\"url\": \"http://api.directorio.example/s/" + n + "\"}");
	}

	/** Status true for a digits-only DeviceNumber and a non-empty Message (then added to the outbox). */
	static void sms(HttpExchange ex, Map<String, String> q) throws Exception {
		String numero = q.getOrDefault("DeviceNumber", ""), mensaje = q.getOrDefault("Message", "");
		// DeviceNumber 573001234567 with Message "Hola" is stored and answers true;
		// "+573001234567" fails the digits test and answers false with nothing written.
		boolean ok = numero.matches("\\d+") && !mensaje.isEmpty();
		if (ok)
			anotar(OUTBOX, numero + "\t" + mensaje.replaceAll("\\s", " "));
		responder(ex, 200, "text/xml; charset=utf-8", XML + "<SendResult><Status>" + ok + "</Status></SendResult>");
	}

	/** The ad for keyApp, tipoPauta and espacio: one naming a criterio word, else one naming none. */
	static String anuncio(Map<String, String> q) {
		// criterio is split into lowercase alphanumeric words: "Café, pizza" gives [cafe, pizza].
		List<String> palabras = Arrays.asList(norm(q.get("criterio")).split("[^a-z0-9]+"));
		String[] elegido = null;
		for (String[] a : ads)
			if (a[AD_KEY].equals(q.get("keyApp")) && a[AD_TIPO].equals(q.get("tipoPauta")) && a[AD_ESPACIO].equals(q.get("espacio"))) {
				// Rows are scanned in file order: the first row without keywords is kept as
				// fallback, but the first row with a keyword found among the criterio words
				// replaces it and ends the scan.
				if (a[AD_PALABRAS].isEmpty() && elegido == null)
					elegido = a;
				else if (!a[AD_PALABRAS].isEmpty() && Arrays.stream(a[AD_PALABRAS].split(",")).anyMatch(p -> palabras.contains(norm(p)))) {
					elegido = a;
					break;
				}
			}
		// No row for this key, type and space gives an empty adtwig element.
		if (elegido == null)
			return XML + "<adtwig/>";
		return XML + "<adtwig><anuncio idApp=\"" + elegido[AD_APP] + "\" idAdvertise=\"" + elegido[AD_ID] + "\" space=\""
				+ elegido[AD_ESPACIO] + "\" mediaType=\"" + elegido[AD_MEDIA] + "\" advertiseType=\"" + elegido[AD_TYPE]
				+ "\" urlLink=\"" + esc(elegido[AD_LINK]) + "\">" + esc(elegido[AD_CUERPO]) + "</anuncio></adtwig>";
	}

	/**
	 * Synchronized on the class, so concurrent SMS and click writes never interleave within a
	 * line; CREATE with APPEND keeps adding to the file across runs.
	 */
	static synchronized void anotar(Path archivo, String linea) throws IOException {
		Files.writeString(archivo, linea + "\n", UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	/** A PNG from stubs/data/img. */
	static void imagen(HttpExchange ex, String nombre) throws IOException {
		Path f = DATA.resolve("img").resolve(nombre);
		// The pattern admits only lowercase letters, digits, '_' and '-' before ".png", so the
		// name holds no '/' or '..' and stays inside stubs/data/img.
		if (!nombre.matches("[a-z0-9_-]+\\.png") || !Files.exists(f)) {
			responder(ex, 404, null, "");
			return;
		}
		byte[] png = Files.readAllBytes(f);
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, png.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(png);
		}
	}

	static void xml(HttpExchange ex, String cuerpo) throws IOException {
		responder(ex, 200, "text/xml; charset=utf-8", cuerpo);
	}

	static void responder(HttpExchange ex, int codigo, String tipo, String cuerpo) throws IOException {
		byte[] b = cuerpo.getBytes(UTF_8);
		if (tipo != null)
			ex.getResponseHeaders().set("Content-Type", tipo);
		// An empty body is sent with length -1, which HttpExchange takes as no body at all; 0
		// would mean a chunked body.
		ex.sendResponseHeaders(codigo, b.length == 0 ? -1 : b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	static String esc(String s) {
		// '&' is replaced first so the entities added after it are not escaped again; apostrophes
		// are left alone, as every attribute written here is double-quoted.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
