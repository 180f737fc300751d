/*
 * Holds the server endpoints, the centre id and the notification title that the activities combine
 * into requests. For example, the agenda request is XML_AGENDA_URL with usu_pk=USU_PK, tel and
 * txt_search added as query parameters.
 */
package com.sylavik.angelsalemany;

public final class CommonUtilities {
	
	  // Aqui colocaremos la URL de nuestro recurso PHP
    static final String SERVER_URL = "https://www.schoolportal.example/app_escoles"+"/register.php";
    static final String XML_URL = "https://www.schoolportal.example/app_escoles"+"/xml_notificacionsHTML.php";
    static final String WEB_URL = "http://blog.schoolportal.example";
    /**
     * Base address for the message list. The messages activity adds usu_pk once and tel on each
     * request.
     */
    static final String XML_ENVIATS = "https://www.schoolportal.example/app_centre"+"/xml_enviats.php";
    static final String XML_AGENDA_URL = "https://www.schoolportal.example/app_centre"+"/xml_agenda.php";
    // Aqui colocaremos la URL de nuestro recurso PHP
    static final String LLEGIT_URL = "https://www.schoolportal.example/app_escoles"+"/llegit.php";
    static final String RESPOSTA_URL = "https://www.schoolportal.example/app_escoles"+"/resposta.php";
	// Num id asociat al centre:
	static final String USU_PK = "657";
    // Aqui colocaremos el título del mensaje que le llega al usuario
    static final String TITOL_NOTIFICACIONS =   "Centre Educatiu Exemple";
    
}
