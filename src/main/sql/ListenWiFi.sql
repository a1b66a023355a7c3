-- The bundled caption, language and CMS database (assets/sqlite/ListenWiFi.sqlite), built with
-- sqlite3 from this file. DatabaseHelper only reads and replaces rows; it never creates tables.
PRAGMA user_version = 1;
BEGIN;
CREATE TABLE dbVersion(version_id INTEGER);
CREATE TABLE language(id INTEGER PRIMARY KEY AUTOINCREMENT, language_id TEXT, language_name TEXT, flag TEXT);
CREATE TABLE captionvalue(id INTEGER PRIMARY KEY AUTOINCREMENT, language_id TEXT, caption_id TEXT, caption_value TEXT);
CREATE TABLE CMS(id INTEGER PRIMARY KEY AUTOINCREMENT, pageName TEXT, pageContents TEXT, language_id TEXT, pageKey TEXT, page_subject TEXT);

INSERT INTO dbVersion(version_id) VALUES (1);

INSERT INTO language(language_id, language_name, flag) VALUES
('574403c12bb3784068841815', 'English', 'file:///android_asset/images/us.jpg'),
('574404a22bb3784068841822', 'Español', 'file:///android_asset/images/us.jpg');

INSERT INTO captionvalue(language_id, caption_id, caption_value)
SELECT '574403c12bb3784068841815', column1, column2 FROM (VALUES
('XXGABOUT', 'About'),
('XXGCHANNELS', 'Channels'),
('XXGCLOSEOTHERAPPS', 'Close other apps that use the network'),
('XXGCNOTCPLEASESELECTANOTHERWIFI', 'Could not connect to the service. Please select another Wi-Fi network.'),
('XXGCONTACTUS', 'Contact Us'),
('XXGCONTINUE', 'Continue'),
('XXGCWIFISP', 'Stay where the Wi-Fi signal is strong'),
('XXGDONE', 'Done'),
('XXGDONTSHOWAGAIN', 'Don''t show again'),
('XXGFTBAEXP', 'For the best audio experience:'),
('XXGHELP', 'Help'),
('XXGLANGUAGE', 'Language'),
('XXGLNEEDLOCATIONPLSTURNON', 'This feature needs your location. Please turn on location services.'),
('XXGLOCATIONDISABLED', 'Location disabled'),
('XXGNOTABLETOCONNECTDUETOLOWINTER', 'Not able to connect because the internet connection is weak.'),
('XXGOK', 'OK'),
('XXGPGOTOSETTINGANDONWIFI', 'Please go to Settings and turn on Wi-Fi.'),
('XXGPIIAIYDTUSF', 'Please install the Instagram app on your device to use this feature.'),
('XXGPRIVACYPOLICY', 'Privacy Policy'),
('XXGSELECTLANGUAGE', 'Select Language'),
('XXGSETTINGS', 'Settings'),
('XXGTERMSANDCONDITIONS', 'Terms and Conditions'),
('XXGTURNOFFBT', 'Turn off Bluetooth'),
('XXGVERSION', 'Version'),
('XXLSFCANNOTFINDTHESERVICE', 'Cannot find the listening service.'),
('XXLSFMSCTP', 'Make sure you are connected to the venue''s Wi-Fi network.'),
('XXLSFPROBLEMSCONNECTING', 'Problems connecting?'),
('XXLSFTRYAGAIN', 'Try again'),
('XXLSSFPLS', 'Searching for the Personal Listening service...'),
('XXSFFACEBOOK', 'Facebook'),
('XXSFPFLV', 'Listening live with Personal Listening.'),
('XXSFPOST', 'Post'),
('XXSFSETLOCATION', 'Set location'),
('XXSICHOOSEFROMLIBRARY', 'Choose from Library'),
('XXSIINSTAGRAM', 'Instagram'),
('XXSIPOST', 'Share'),
('XXSITAKEAPHOTO', 'Take a Photo'),
('XXSLEGAL', 'Legal'),
('XXSLISTENWIFIPERSONALLISTENING', 'Personal Listening'),
('XXSOPTIONS', 'Options'),
('XXSTPFLR', 'Listening live with Personal Listening.'),
('XXSTPOST', 'Tweet'),
('XXSTSMFACEBOOK', 'Share on Facebook'),
('XXSTSMINSTAGRAM', 'Share on Instagram'),
('XXSTSMTWITTER', 'Share on Twitter'),
('XXSTTWITTER', 'Twitter'));

INSERT INTO captionvalue(language_id, caption_id, caption_value)
SELECT '574404a22bb3784068841822', column1, column2 FROM (VALUES
('XXGABOUT', 'Acerca de'),
('XXGCHANNELS', 'Canales'),
('XXGCLOSEOTHERAPPS', 'Cierre otras aplicaciones que usan la red'),
('XXGCNOTCPLEASESELECTANOTHERWIFI', 'No se pudo conectar al servicio. Seleccione otra red Wi-Fi.'),
('XXGCONTACTUS', 'Contáctenos'),
('XXGCONTINUE', 'Continuar'),
('XXGCWIFISP', 'Permanezca donde la señal Wi-Fi sea fuerte'),
('XXGDONE', 'Listo'),
('XXGDONTSHOWAGAIN', 'No volver a mostrar'),
('XXGFTBAEXP', 'Para la mejor experiencia de audio:'),
('XXGHELP', 'Ayuda'),
('XXGLANGUAGE', 'Idioma'),
('XXGLNEEDLOCATIONPLSTURNON', 'Esta función necesita su ubicación. Active los servicios de ubicación.'),
('XXGLOCATIONDISABLED', 'Ubicación desactivada'),
('XXGNOTABLETOCONNECTDUETOLOWINTER', 'No se puede conectar porque la conexión a internet es débil.'),
('XXGOK', 'Aceptar'),
('XXGPGOTOSETTINGANDONWIFI', 'Vaya a Ajustes y active el Wi-Fi.'),
('XXGPIIAIYDTUSF', 'Instale la aplicación Instagram en su dispositivo para usar esta función.'),
('XXGPRIVACYPOLICY', 'Política de privacidad'),
('XXGSELECTLANGUAGE', 'Seleccionar idioma'),
('XXGSETTINGS', 'Ajustes'),
('XXGTERMSANDCONDITIONS', 'Términos y condiciones'),
('XXGTURNOFFBT', 'Desactive el Bluetooth'),
('XXGVERSION', 'Versión'),
('XXLSFCANNOTFINDTHESERVICE', 'No se encuentra el servicio de escucha.'),
('XXLSFMSCTP', 'Asegúrese de estar conectado a la red Wi-Fi del lugar.'),
('XXLSFPROBLEMSCONNECTING', '¿Problemas de conexión?'),
('XXLSFTRYAGAIN', 'Reintentar'),
('XXLSSFPLS', 'Buscando el servicio Personal Listening...'),
('XXSFFACEBOOK', 'Facebook'),
('XXSFPFLV', 'Escuchando en vivo con Personal Listening.'),
('XXSFPOST', 'Publicar'),
('XXSFSETLOCATION', 'Fijar ubicación'),
('XXSICHOOSEFROMLIBRARY', 'Elegir de la galería'),
('XXSIINSTAGRAM', 'Instagram'),
('XXSIPOST', 'Compartir'),
('XXSITAKEAPHOTO', 'Tomar una foto'),
('XXSLEGAL', 'Legal'),
('XXSLISTENWIFIPERSONALLISTENING', 'Personal Listening'),
('XXSOPTIONS', 'Opciones'),
('XXSTPFLR', 'Escuchando en vivo con Personal Listening.'),
('XXSTPOST', 'Tuitear'),
('XXSTSMFACEBOOK', 'Compartir en Facebook'),
('XXSTSMINSTAGRAM', 'Compartir en Instagram'),
('XXSTSMTWITTER', 'Compartir en Twitter'),
('XXSTTWITTER', 'Twitter'));

INSERT INTO CMS(language_id, pageKey, pageName, page_subject, pageContents) VALUES
('574403c12bb3784068841815', 'XXGHELP', 'Help', '', '<h3>Help</h3><p>Connect your phone to the venue''s Wi-Fi network, open the app and choose a channel.</p><p>If the service is not found, check that Wi-Fi is on and tap Try again.</p>'),
('574403c12bb3784068841815', 'XXGTERMSANDCONDITIONS', 'Terms and Conditions', '', '<h3>Terms and Conditions</h3><p>The audio is provided by the venue. Use the app according to the venue''s rules.</p>'),
('574403c12bb3784068841815', 'XXGPRIVACYPOLICY', 'Privacy Policy', '', '<h3>Privacy Policy</h3><p>The app collects no personal data. Your language and settings stay on your device.</p>'),
('574403c12bb3784068841815', 'XXGABOUT', 'About', '', '<h3>Personal Listening</h3><p>Version ##VERSION##</p><p>Listen to the venue''s audio channels on your phone over Wi-Fi.</p>'),
('574403c12bb3784068841815', 'XXGCONTACTUS', 'Contact Us', 'Personal Listening support request', '<p>Please describe your question here.</p><p>Phone model: ##PHONEMODEL##<br/>OS version: ##OSVERSION##<br/>App version: ##APPVERSION##<br/>Server ID: ##SERVERID##</p>'),
('574404a22bb3784068841822', 'XXGHELP', 'Ayuda', '', '<h3>Ayuda</h3><p>Conecte su teléfono a la red Wi-Fi del lugar, abra la aplicación y elija un canal.</p><p>Si no se encuentra el servicio, compruebe que el Wi-Fi esté activado y pulse Reintentar.</p>'),
('574404a22bb3784068841822', 'XXGTERMSANDCONDITIONS', 'Términos y condiciones', '', '<h3>Términos y condiciones</h3><p>El audio lo ofrece el lugar. Use la aplicación según las normas del lugar.</p>'),
('574404a22bb3784068841822', 'XXGPRIVACYPOLICY', 'Política de privacidad', '', '<h3>Política de privacidad</h3><p>La aplicación no recoge datos personales. Su idioma y sus ajustes se quedan en su dispositivo.</p>'),
('574404a22bb3784068841822', 'XXGABOUT', 'Acerca de', '', '<h3>Personal Listening</h3><p>Versión ##VERSION##</p><p>Escuche los canales de audio del lugar en su teléfono por Wi-Fi.</p>'),
('574404a22bb3784068841822', 'XXGCONTACTUS', 'Contáctenos', 'Consulta de soporte de Personal Listening', '<p>Describa aquí su consulta.</p><p>Modelo del teléfono: ##PHONEMODEL##<br/>Versión del sistema: ##OSVERSION##<br/>Versión de la aplicación: ##APPVERSION##<br/>ID del servidor: ##SERVERID##</p>');
COMMIT;
