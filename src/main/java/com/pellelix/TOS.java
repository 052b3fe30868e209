/*
 * Shows a fixed Spanish-language terms-of-use text on an Android screen and reports when that
 * screen is visible to the analytics tracker. onCreate inflates the tos layout and then calls
 * initGUI. initGUI looks up the two text views, turns one constant HTML string into styled text,
 * and applies a font loaded from the app's assets to both the body and the title. onStart and
 * onStop wrap the visible period in a matching pair of tracker calls. Those calls use the shared
 * EasyTracker instance rather than any state of this class. The only instance state is the body
 * view reference, which is set on each onCreate.
 */
package com.pellelix;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Activity for a read-only screen. It reads no extras, returns no result and keeps no state beyond
 * the body view, so every instance shows the same content. Because it implements
 * View.OnClickListener, the activity itself can be passed to setOnClickListener as the handler for
 * its views.
 */
public class TOS extends Activity implements View.OnClickListener {
    /**
     * The view that shows the HTML terms. It is assigned in initGUI.
     */
    private TextView textView;

    /**
     * Android calls this when the activity is created. It calls it again for a fresh instance
     * after a configuration change such as rotation, so initGUI runs each time and rebuilds every
     * view setting. Nothing is written to or read from savedInstanceState, because all shown
     * content is constant.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass call must come first. Activity sets up its window and internal state
        // here, and the framework throws if an override skips this call.
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initGUI runs, because findViewById only searches the
        // views of the current content. If it ran earlier, the lookups would return null and the
        // setText call in initGUI would throw a NullPointerException.
        setContentView(R.layout.tos);
        // Text and fonts are applied once here rather than in onStart or onResume. Nothing shown
        // changes while the activity lives, so redoing the work on every return to the screen
        // would add nothing.
        initGUI();
    }

    /**
     * Runs each time the activity becomes visible, including when the user comes back from another
     * screen or app. This lets the tracker see every visible period, not only the first one after
     * creation.
     */
    @Override
    public void onStart() {
        // Activity requires this super call. If it is left out, the framework throws once this
        // method returns.
        super.onStart();
        // EasyTracker.getInstance returns one tracker shared across the app, so this class keeps
        // no reference to it. activityStart marks this screen as shown and is meant to be paired
        // with the activityStop call in onStop, bracketing exactly the time the user can see the
        // terms.
        EasyTracker.getInstance(this).activityStart(this);
    }

    /**
     * Android calls this when the activity is no longer visible, for example when another activity
     * covers it or the user leaves the app. Each start reported in onStart is closed here, so the
     * two callbacks always come in pairs.
     */
    @Override
    public void onStop() {
        // Required super call, as in onStart. The order mirrors onStart, with the framework hook
        // first and the tracker call after it.
        super.onStop();
        // Closes the visible period opened in onStart. Both callbacks fetch the same shared
        // instance, so no field is needed to carry the tracker from one to the other.
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Depends on setContentView having already run, because every lookup here searches the tos
     * layout; onCreate is its only caller. The method fills the body view, then sets the font on
     * the body and the title. Each call builds a new Spanned and a new Typeface, so a recreated
     * activity parses the HTML and loads the font again. Changing the terms means editing the
     * literal below and rebuilding the app, because the text is not read from a resource file or
     * from the network.
     */
    private void initGUI() {
        // Stored in the field because both the setText and setTypeface calls below use it. The
        // cast throws ClassCastException if the view with id lblTos is not a TextView. If that id
        // is missing from the layout, the field stays null and setText fails.
        textView = (TextView) findViewById(R.id.lblTos);
        // The whole terms document as one HTML string. Each section is a bold heading paragraph in
        // the accent colour, then a body paragraph in grey, and some sections are followed by a
        // horizontal rule. Accented letters are written as named entities such as &eacute;, which
        // Html.fromHtml turns back into characters. New text should use the same form so every
        // line stays plain ASCII. Double quotes inside the text must be escaped as \" or the Java
        // literal ends early. The string is made only of literals joined with +, so it is a
        // compile-time constant and is not rebuilt each time the screen opens.
        String tos = ""
                + "<p><font color=\"#e16032\"><b>T&eacute;rminos de "
                + "USO de GuiaLocal.example</b></font></p><p><font color=\"#666666\">"
                + "Al descargar este aplicativo usted est&aacute; de acuerdo con los t&eacute;rminos "
                + "y condiciones expuestas a continuaci&oacute;n. Si usted no est&aacute; de acuerdo "
                + "con estos t&eacute;rminos y condiciones elimine el aplicativo de su tel&eacute;fono."
                + "</font></p>"
                + "<hr width=\"100%\" align=\"center\">"
                
                + "<p><font color=\"#e16032\"><b>LIMITACI&Oacute;N DE LA RESPONSABILIDAD</b></font></p>"
                + "<p><font color=\"#666666\">"
                + "Con toda la extensi&oacute;n permitida por la ley aplicable, "
                + "GuiaLocal.example no asume responsabilidad contractual o "
                + "extracontractual alguna de los da&ntilde;os y perjuicios "
                + "directos, indirectos, incidentales, especiales o emergentes"
                + " (incluso si GuiaLocal.example hubiera sido advertido "
                + "de la posibilidad de los mismos) que traigan causa del: "
                + "(i) uso o de la imposibilidad de usar el servicio; (ii) "
                + "del coste incurrido para la obtenci&oacute;n de bienes y "
                + "servicios sustitutivos, o de cualesquiera bienes comprados "
                + "u obtenidos o informaci&oacute;n o mensajes recibidos u "
                + "operaciones concertadas en, a trav&eacute;s o desde el "
                + "servicio; (iii) del acceso no autorizado &oacute; alteraci&oacute;n"
                + " de sus transmisiones de datos; (iv) declaraciones de "
                + "conducta de terceros a trav&eacute;s del servicio. El "
                + "usuario acuerda adem&aacute;s que GuiaLocal.example "
                + "no ser&aacute; responsable de ning&uacute;n da&ntilde;o "
                + "o perjuicio derivado de la interrupci&oacute;n, suspensi&oacute;n"
                + " o terminaci&oacute;n del servicio, incluyendo, pero no "
                + "limit&aacute;ndose, a da&ntilde;os, lucro cesante, uso, "
                + "datos u otros bienes intangibles, o perjuicios directos, "
                + "indirectos, incidentales, especiales, consecuentes, o "
                + "ejemplares, ya sea que tal interrupci&oacute;n, suspensi&oacute;n "
                + "o terminaci&oacute;n sea justificada o no, negligente "
                + "&oacute; intencional, advertida &oacute; inadvertida."
                + "</font></p><HR width=\"100%\" align=\"center\">"
                
                + "<p><font color=\"#e16032\"><b>NEGOCIACIONES "
                + "CON ANUNCIANTES</b></font></p>"
                + "<p><font color=\"#666666\">El usuario acuerda "
                + "que cualquier negociaci&oacute;n o participaci&oacute;n"
                + " en promociones de anunciantes disponibles en el servicio,"
                + " incluyendo el pago y la entrega de bienes y servicios, u "
                + "otros t&eacute;rminos, garant&iacute;as o manifestaciones "
                + "en relaci&oacute;n con tales relaciones, se realizar&aacute;"
                + " exclusivamente entre usuario y respectivo anunciante. "
                + "GuiaLocal.example no tendr&aacute; ninguna responsabilidad "
                + "con relaci&oacute;n al usuario o tercero, ya sea contractual,"
                + " extracontractual u otra, o cualquier da&ntilde;o o perjuicio "
                + "de cualquier tipo que se incurra como resultado de dichas "
                + "relaciones o como consecuencia de la presencia de tales "
                + "anunciantes en el servicio.</font></p>"
                + "<HR width=\"100%\" align=\"center\">"
                
                + "<p><font color=\"#e16032\"><b>INDEMNIZACI&Oacute;N"
                + "</b></font></p><p><font color=\"#666666\">"
                + "Usted se obliga a indemnizar y a eximir a GuiaLocal.example"
                + ", sus filiales, representantes, agentes, socios y empleados, "
                + "de cualquier p&eacute;rdida, da&ntilde;o, queja, reclamos o "
                + "demandas, incluidos los honorarios de abogado y procurador, "
                + "de terceros, o incurridos o sufridos por GuiaLocal.example "
                + "en relaci&oacute;n con o provenientes de cualquier uso o "
                + "transmisi&oacute;n de informaci&oacute;n a trav&eacute;s "
                + "del servicio, que ocurra bajo la contrase&ntilde;a o cuenta "
                + "del usuario y que viole los t&eacute;rminos del servicio, "
                + "cualquier ley o reglamento local, nacional o internacional "
                + "aplicable o bien, derechos de terceros.</font></p>"
                + "<p><font color=\"#e16032\"><b>PROHIBICI&Oacute;N "
                + "DE REVENDER EL SERVICIO</b></font></p><p><font color=\"#666666\">"
                + "Usted se obliga a no reproducir, duplicar, copiar, "
                + "vender, revender o explotar para fines comerciales, "
                + "cualquier secci&oacute;n del servicio, uso o acceso al mismo."
                + "</font></p>"
                + "<p><font color=\"#e16032\"><b>LINKS (V&Iacute;NCULOS)"
                + "</b></font></p><p><font color=\"#666666\">Tanto el "
                + "servicio como terceros podr&aacute;n proporcionar "
                + "v&iacute;nculos a otros sitios o recursos de la red "
                + "mundial. Debido a que GuiaLocal.example no tiene "
                + "control alguno sobre dichos sitios o recursos, "
                + "usted reconoce y acepta que GuiaLocal.example "
                + "no ser&aacute; responsable por la disponibilidad de "
                + "los sitios o recursos externos ni por cualquier contenido,"
                + " publicidad, productos, servicios u otro tipo de material "
                + "contenido &oacute; a disposici&oacute;n en tales sitios o "
                + "recursos. El usuario reconoce y acepta que GuiaLocal"
                + ".example no ser&aacute; responsable, directa o indirectamente, "
                + "por cualquier da&ntilde;o o perjuicio causado o que se "
                + "presuma que sea causado por tales contenidos, "
                + "productos o servicios disponibles en dichos "
                + "sitios o recursos externos, o por la utilizaci&oacute;n "
                + "o confianza depositada por el usuario en tales contenidos, "
                + "productos o servicios.</font></p>"
                + "<p><font color=\"#e16032\"><b>DERECHOS DE "
                + "PROPIEDAD</b></font></p><p><font color=\"#666666\">"
                + "Usted reconoce y acepta que el servicio y cualquier "
                + "software usado en relaci&oacute;n con el servicio "
                + "(\"Software\") contiene informaci&oacute;n confidencial"
                + " y de propiedad ajena protegida por la legislaci&oacute;n"
                + " de propiedad intelectual y otras disposiciones legales. "
                + "Adem&aacute;s usted reconoce y acepta que el contenido"
                + " incluyendo, pero no limit&aacute;ndose, textos, programas"
                + ", canciones, sonidos, fotograf&iacute;as, gr&aacute;ficos, "
                + "videos u otros material contenidos en propagandas disponibles"
                + " en el servicio, as&iacute; como tambi&eacute;n "
                + "informaciones divulgadas al usuario a trav&eacute;s del servicio"
                + " o de anunciantes, est&aacute; protegido por derechos de autor, "
                + "marcas comerciales, patentes y otros derechos de propiedad "
                + "intelectual y legislaci&oacute;n aplicable. "
                + "El usuario reconoce y acuerda que solamente "
                + "podr&aacute; utilizar tales materiales e "
                + "informaciones seg&uacute;n lo expresamente autorizado "
                + "por GuiaLocal.example o por los anunciantes, y no podr&aacute;"
                + " copiar, reproducir, transmitir, distribuir o crear obras derivadas"
                + " a partir de tales materiales o informaciones sin la expresa autorizaci&oacute;n "
                + "del respectivo propietario. GuiaLocal.example le otorga una licencia y derecho "
                + "personal, intransferible y no exclusivo para utilizar el c&oacute;digo objeto "
                + "de su Software en un solo ordenador, siempre que Usted (y sin permit&iacute;rselo "
                + "a un tercero) no copie, modifique, cree un trabajo derivado de ello, invierta el "
                + "proceso, invierta el montaje o de alg&uacute;n modo intente descubrir alg&uacute;n "
                + "c&oacute;digo de acceso, vender, ceder, sublicenciar, prestar garant&iacute;a "
                + "sobre o de alg&uacute;n modo transferir cualesquiera derecho "
                + "en el Software. Usted se obliga a no modificar el "
                + "Software de ninguna manera, o utilizar versiones de "
                + "Software modificadas con el fin, entre "
                + "otros, de obtener acceso no autorizado al Servicio. "
                + "Usted se obliga a no acceder al Servicio por otros medios "
                + "que no sean a trav&eacute;s de la interface que "
                + "GuiaLocal.example proporciona para acceder al Servicio"
                + ".</font></p>"
                + "<p><font color=\"#e16032\"><b>GARANT&Iacute;A "
                + "LIMITADA</b></font></p>"
                + "<p><font color=\"#666666\">A- El uso del servicio "
                + "ser&aacute; bajo exclusivo riesgo y responsabilidad del"
                + " usuario. El servicio es suministrado gratuitamente y "
                + "depende de la funcionalidad de varios factores, "
                + "como la interacci&oacute;n de servidores y servicios "
                + "de telecomunicaciones de terceros, la adecuaci&oacute;n "
                + "de los equipos de usuario y destinatario del mensaje. "
                + "Considerando tales factores, "
                + "GuiaLocal.example emplear&aacute; "
                + "sus mejores esfuerzos para que los mensajes de e-mail enviados "
                + "a trav&eacute;s del servicio, sean recibidos por el destinatario "
                + "correcto y sin interferencias. Sin embargo, por estas mismas "
                + "razones, GuiaLocal.example no puede garantizar que los mensajes "
                + "ser&aacute;n entregados al destinatario correcto, en un plazo "
                + "adecuado, o no sufrir&aacute;n extrav&iacute;o, divulgaci&oacute;n "
                + "o violaci&oacute;n por partes de terceros no autorizados, "
                + "como por ejemplos \"hackers\". Se aconseja al usuario no confiar "
                + "exclusivamente en el servicio para enviar informaciones importantes"
                + " o confidenciales y GuiaLocal.example no se responsabilizar&aacute;"
                + " por ninguna falla resultante del env&iacute;o de mensajes por parte del usuario.<br>"
                + "B- GuiaLocal.example no ofrece garant&iacute;as de cualquier naturaleza "
                + "con relaci&oacute;n al servicio, ya sean expresas o impl&iacute;citas, incluyendo, "
                + "pero no limit&aacute;ndose a las garant&iacute;as impl&iacute;citas de comercializaci&oacute;"
                + "n, idoneidad para un proposito particular.</br>"
                + "<br>C- GuiaLocal.example no garantiza que el servicio cumplir&aacute; con "
                + "los requisitos y/o necesidades del usuario, o que el servicio se prestar&aacute; "
                + "de manera ininterrumpida, segura o libre de error.</br>"
                + "<br>D- GuiaLocal.example tampoco otorga ninguna garant&iacute;a en cuanto "
                + "a los resultados que se puedan obtener del uso del servicio o en relaci&oacute;n"
                + " con la exactitud o confiabilidad de cualquier informaci&oacute;n obtenida a "
                + "trav&eacute;s del servicio, ni que los defectos en los programas ser&aacute;n corregidos.</br>"
                + "<br>E- GuiaLocal.example no otorga ninguna garant&iacute;a en relaci&oacute;"
                + "n con bienes o servicios comprados u obtenidos a trav&eacute;s del servicio, o "
                + "cualquier operaci&oacute;n realizada a trav&eacute;s del mismo.</br>"
                + "<br>F- Ninguna asesor&iacute;a o informaci&oacute;n, ya sea oral o por escrito "
                + "obtenida por el usuario de GuiaLocal.example a trav&eacute;s del servicio "
                + "dar&aacute; origen a ninguna garant&iacute;a que no sea expresamente especificada "
                + "en el presente acuerdo.</br>"
                + "<br>G- El usuario reconoce y acuerda que cualquier material y/o informaci&oacute;n"
                + " obtenida a trav&eacute;s del servicio o de su utilizaci&oacute;n, estar&aacute; "
                + "sujeta a su entero criterio y riesgo; y que ser&aacute; el &uacute;nico responsable"
                + " de cualquier da&ntilde;o ocurrido en su computadora o p&eacute;rdida de datos que"
                + " pueda resultar de recibir tal material.</br></font></p>"
                + "<HR width=\"100%\" align=\"center\">"
                
                + "<p><font color=\"#e16032\"><b>CONDUCTA DEL USUARIO</b></font></p><p><font color=\"#666666\">El"
                + " usuario acepta que toda la informaci&oacute;n, datos, textos, software, "
                + "m&uacute;sica, sonido, fotograf&iacute;as, gr&aacute;ficos, v&iacute;deos, "
                + "mensajes u otro material, ya sea p&uacute;blicamente enviado, u objeto"
                + " de transmisiones personales (\"Contenido\"), ser&aacute;n de la "
                + "exclusiva responsabilidad de la persona donde dicho Contenido"
                + " se haya originado. Esto significa que el usuario, y no GuiaLocal.example, "
                + "es plenamente responsable de todo el Contenido que ponga a disposici&oacute;n "
                + "de los dem&aacute;s, exhiba, env&iacute;e por e-mail o de cualquier manera "
                + "transmita. GuiaLocal.example no ejerce control sobre el Contenido enviado "
                + "a trav&eacute;s del Servicio y, as&iacute;, no puede garantizar la precisi&oacute;n, "
                + "integridad o calidad de dicho Contenido. El usuario entiende que, al "
                + "utilizar el Servicio, es susceptible de visualizar Contenidos que puedan "
                + "considerarse ofensivos, indecentes o inaceptables. GuiaLocal.example "
                + "no asumir&aacute; responsabilidad alguna, bajo ninguna circunstancia, "
                + "por el Contenido, incluyendo, sin limitaci&oacute;n, errores u omisiones "
                + "en el Contenido, da&ntilde;os o perjuicios derivados del uso del Contenido "
                + "exhibido, enviado por e-mail o, de cualquier modo, transmitido a trav&eacute;s "
                + "del Servicio. El usuario se obliga a no utilizar el Servicio con el fin de:"
                + "<br>a. Poner "
                + "a disposici&oacute;n de los dem&aacute;s, enviar por e-mail o, de cualquier "
                + "modo, transmitir Contenidos ilegales, da&ntilde;inos, molestos, amenazadores, "
                + "abusivos, tortuosos, difamatorios, vulgares, obscenos, invasores de la intimidad "
                + "de terceros, odiosos, xen&oacute;fobos, racistas o, de alg&uacute;n modo, "
                + "inaceptables; b. Perjudicar a menores, de manera alguna; c. Hacerse pasar "
                + "o fingir ser cualquier otra persona o entidad, incluyendo, sin limitaci&oacute;n,"
                + " un representante de GuiaLocal.example, fundador, gu&iacute;a o anfitri&oacute;"
                + "n de forums, o de cualquier otro modo mentir o fingir sobre su relaci&oacute;n "
                + "con cualquier otra persona o afiliaci&oacute;n a cualquier entidad; d. Falsificar "
                + "r&uacute;bricas o, de otro modo manipular identificativos con el fin de disfrazar "
                + "la naturaleza del Contenido transmitido a trav&eacute;s del Servicio; e. Poner "
                + "a disposici&oacute;n de los dem&aacute;s usuarios, enviar por e-mail o, de alg&uacute;"
                + "n modo transmitir, cualquier Contenido que, de acuerdo con las disposiciones "
                + "aplicables o relaciones contractuales existentes, Usted no est&aacute; "
                + "autorizado a transmitir (tales como informaci&oacute;n privilegiada, "
                + "informaci&oacute;n protegida por derechos de propiedad industrial o "
                + "intelectual o informaci&oacute;n sobre la cual tiene un deber de confidencialidad)"
                + ". f. Poner a disposici&oacute;n de los dem&aacute;s usuarios, enviar por e-mail o, "
                + "de alg&uacute;n modo, transmitir Contenido alguno susceptible de infringir patentes, "
                + "marcas, secretos comerciales, derechos de autor u otros derechos de terceros "
                + "(\"Derechos\"); g. Poner a disposici&oacute;n de los dem&aacute;s usuarios, "
                + "enviar por e-mail o, de alg&uacute;n modo, transmitir publicidad no solicitada "
                + "o autorizada, material publicitario, \"correo basura\", \"cartas en cadena"
                + "\", \"estructuras piramidales\", o cualquier otra forma de solicitud, excepto"
                + " en aquellas &aacute;reas (tales como espacios comerciales) que hayan sido exclusivamente"
                + " concebidos para ello; h. Poner a disposici&oacute;n de los dem&aacute;s usuarios,"
                + " enviar por e-mail o, de alg&uacute;n modo, transmitir material alguno que sea"
                + " portador de virus o cualquier otro c&oacute;digo inform&aacute;tico, archivos "
                + "o programas dise&ntilde;ados para interrumpir, destruir o limitar "
                + "el funcionamiento de cualquier software, hardware o equipo de "
                + "telecomunicaciones; i. Interrumpir el curso normal de las "
                + "conversaciones, provocar que la pantalla del ordenador adquiera "
                + "mayor velocidad de la normal con la que los usuarios pueden "
                + "participar en el Servicio, o de alg&uacute;n modo actuar de "
                + "manera que afecte de forma negativa a la posibilidad de "
                + "comunicarse en tiempo real; j. Interferir o interrumpir el "
                + "Servicio, servidores o redes conectados al Servicio, o incumplir "
                + "los requisitos, procedimientos y regulaciones de la pol&iacute;"
                + "tica de redes conectadas al Servicio; k. Violar con/sin intenci&oacute;"
                + "n cualquier ley aplicable, ya sea local, de las Comunidades "
                + "Aut&oacute;nomas, nacional o internacional, incluidas, sin "
                + "limitaci&oacute;n, las disposiciones reguladoras de los mercados "
                + "de valores. l. \"Acechar\" o de alg&uacute;n modo hostigar a "
                + "terceros; o l. Recoger o almacenar informaci&oacute;n personal "
                + "sobre otros usuarios. El usuario reconoce y acepta que GuiaLocal.example "
                + "no examina los Contenidos con anterioridad a su puesta en disposici&oacute;n "
                + "o transmisi&oacute;n, pero &eacute;ste y sus representantes estar&aacute;n "
                + "facultados (pero no obligados) a rechazar o desplazar cualquier Contenido "
                + "que est&eacute; disponible en el Servicio. Sin perjuicio de lo anterior, "
                + "GuiaLocal.example y sus representantes estar&aacute;n plenamente facultados "
                + "para suprimir cualquier Contenido que vulnere las Condiciones o que de alg&uacute;"
                + "n modo sea inaceptable. Usted se obliga a evaluar los Contenidos y asume todos "
                + "los riesgos derivados de los mismos o del uso de cualquier Contenido, "
                + "incluyendo la fiabilidad, utilidad y la finalidad de tal Contenido. "
                + "A estos efectos, Usted reconoce y acepta que GuiaLocal.example no "
                + "est&aacute; garantizando la fiabilidad de cualquier Contenido creado "
                + "o disponible en GuiaLocal.example. El usuario reconoce y acepta "
                + "que GuiaLocal.example puede conservar o revelar el Contenido si es "
                + "requerido para ello en virtud de las disposiciones legales aplicables "
                + "o, de buena fe, lo considerara necesario para: (a) Dar cumplimiento a "
                + "la ley o a procedimientos legales, tales como &oacute;rdenes judiciales "
                + "o de &oacute;rganos administrativos competentes; (b) Hacer cumplir las "
                + "presentes Condiciones; (c) Contestar reclamaciones relativas a violaciones "
                + "de derechos de terceros; o (d) Proteger los leg&iacute;timos intereses de "
                + "GuiaLocal.example, sus usuarios y el p&uacute;blico en general. "
                + "Usted entiende y acepta que el proceso t&eacute;cnico y transmisi&oacute;"
                + "n del Servicio, incluido su Contenido, puede implicar: (a) Transmisiones "
                + "a trav&eacute;s de diversas redes; y (b) Modificaciones o cambios realizados "
                + "al objeto de compatibilizar el Contenido con las necesidades t&eacute;cnicas"
                + " de conexi&oacute;n de redes o dispositivos.</br></font></p>";
        // Html.fromHtml parses the markup into a Spanned. The named entities become accented
        // characters, each b tag becomes bold styling, each font tag becomes a colour span, and p
        // and br tags become line breaks, so the view shows formatted text rather than tags. Every
        // paragraph is wrapped in a font tag, so all visible text gets an explicit colour instead
        // of the text colour set on the view. The parse runs on the main thread during onCreate,
        // so the cost grows with the length of the string.
        textView.setText(Html.fromHtml(tos));
        // Loads the font by its path relative to the assets folder. The path must match the file's
        // name and case exactly. If the file cannot be read, createFromAsset throws and the screen
        // fails to open. The same Typeface object is then shared by the title and the body.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/trebuc.ttf");
        // The title view comes from the same layout as the body and is looked up by the id
        // lblTosTitulo. It is kept in a local variable because only this method styles it and no
        // later callback needs it. A missing id here makes the setTypeface call below throw a
        // NullPointerException.
        TextView lblTosTitulo = (TextView) findViewById(R.id.lblTosTitulo);
        // The two-argument setTypeface applies the style on top of the loaded font. If the font
        // file has no bold face of its own, TextView draws a synthetic bold, so the title still
        // looks heavier than the body.
        lblTosTitulo.setTypeface(tf, Typeface.BOLD);
        // The body gets the font with no style argument, so its normal weight comes from the font
        // itself. The bold headings inside the HTML are still drawn bold, because the spans made
        // by fromHtml stay on the text and apply their style on top of whatever base typeface the
        // view uses. Setting the typeface after setText therefore keeps both the colours and the
        // bold headings.
        textView.setTypeface(tf);
    }

    /**
     * The callback required by View.OnClickListener. Android calls it on the main thread with the
     * view that was clicked, for any view this activity has been set on as its listener. v is that
     * view, never this activity.
     */
    @Override
    public void onClick(View v) {
        v.getId();
    }
}
