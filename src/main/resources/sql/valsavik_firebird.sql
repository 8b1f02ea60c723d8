-- Schema delle tabelle del framework (Firebird 3, dialetto 3).
-- Caricamento: isql-fb -bail -user <utente> -password <pwd> -i valsavik_firebird.sql <host>:<database>
--
-- Le tabelle t_* sono scritte dal codice (modello, LogDump, CSFileStore...); le viste cs_* e v_*
-- ne mostrano le righe non cancellate (dt_cancel nullo) e sono lette dal codice.
-- id_event: timestamp yyyyMMddHHmmss seguito dall'id utente (25 caratteri); stato: 1 inserito,
-- 2 modificato, 3 cancellato.

-- opzioni (cs_option): log, log_period, esportaLog, keystore, pathScriptSQL
CREATE TABLE t_option (
  id_event      VARCHAR(25),
  stato         SMALLINT,
  opt_name      VARCHAR(50) NOT NULL PRIMARY KEY,
  opt_value     VARCHAR(250),
  dt_cancel     DATE
);

CREATE VIEW cs_option AS
  SELECT opt_name, opt_value FROM t_option WHERE dt_cancel IS NULL;

-- tabelle soggette a log (modello.tabelle_per_log, log.CSTable, CSRegistroAttivita)
CREATE TABLE t_table (
  id_event       VARCHAR(25),
  stato          SMALLINT,
  cod_table      SMALLINT NOT NULL PRIMARY KEY,
  descrizione    VARCHAR(50),
  nome_tabella   VARCHAR(32),
  fl_log         VARCHAR(1),
  dt_cancel      DATE,
  nome_vista_sel VARCHAR(32),
  campi_intestaz VARCHAR(250)
);

CREATE VIEW cs_table AS
  SELECT cod_table, descrizione, nome_tabella, fl_log, nome_vista_sel, campi_intestaz
  FROM t_table WHERE dt_cancel IS NULL;

-- campi soggetti a log (modello.campi_per_log)
CREATE TABLE t_campo_log (
  id_event      VARCHAR(25),
  stato         SMALLINT,
  c_id_campo    INTEGER NOT NULL PRIMARY KEY,
  cod_table     SMALLINT,
  c_nome_campo  VARCHAR(50),
  c_label       VARCHAR(50),
  c_fl_stampa   VARCHAR(1),
  c_ordine      SMALLINT,
  c_fl_filtro   VARCHAR(1),
  dt_cancel     DATE
);

-- registro attivita' (log.CSLog.logField inserisce senza lista di colonne: l'ordine conta).
-- Con l'opzione log_period 'y' o 'm' CSLog scrive in t_log_<aaaa> o t_log_<aaaamm>, che vanno
-- create con le stesse colonne, per esempio:
--   CREATE TABLE t_log_2025 (data_evento DATE, ora_evento VARCHAR(8), id_operatore INTEGER,
--     nome_entita INTEGER, chiave VARCHAR(250), campo VARCHAR(50), tp_operazione VARCHAR(10),
--     messaggio VARCHAR(50), valore_prec VARCHAR(2000), valore_att VARCHAR(2000));
CREATE TABLE t_log (
  data_evento   DATE,
  ora_evento    VARCHAR(8),
  id_operatore  INTEGER,
  nome_entita   INTEGER,
  chiave        VARCHAR(250),
  campo         VARCHAR(50),
  tp_operazione VARCHAR(10),
  messaggio     VARCHAR(50),
  valore_prec   VARCHAR(2000),
  valore_att    VARCHAR(2000)
);

-- statistiche (modello.tipi_statistiche, elenco_statistiche, campi_statistiche)
CREATE TABLE t_tp_stat (
  id_event        VARCHAR(25),
  stato           SMALLINT,
  t_id_tp_stat    SMALLINT NOT NULL PRIMARY KEY,
  t_descr_tp_stat VARCHAR(50),
  t_tabelle       VARCHAR(100),
  t_join          VARCHAR(500),
  dt_cancel       DATE
);

CREATE TABLE t_elenco_stat (
  id_event        VARCHAR(25),
  stato           SMALLINT,
  e_id_statistica VARCHAR(5) NOT NULL PRIMARY KEY,
  t_id_tp_stat    SMALLINT,
  e_descr_stat    VARCHAR(50),
  e_tp_output     VARCHAR(1),
  e_condizioni    VARCHAR(500),
  e_nome_file     VARCHAR(50),
  e_programma     VARCHAR(50),
  e_fl_doppioni   VARCHAR(1),
  dt_cancel       DATE
);

CREATE TABLE t_campo_stat (
  id_event        VARCHAR(25),
  stato           SMALLINT,
  c_id_campo      INTEGER NOT NULL PRIMARY KEY,
  e_id_statistica VARCHAR(5),
  c_nome_campo    VARCHAR(50),
  c_label         VARCHAR(50),
  c_fl_filtro     VARCHAR(1),
  c_val_filtro    VARCHAR(50),
  c_fl_stampa     VARCHAR(1),
  c_tp_codifica   VARCHAR(1),
  c_ordine        SMALLINT,
  c_ord_stampa    SMALLINT,
  c_ord_raggruppa SMALLINT,
  c_lunghezza     SMALLINT,
  c_allinea       VARCHAR(1),
  dt_cancel       DATE
);

-- tabelle di decodifica nominate da modello.ListDdele
CREATE VIEW v_tp_stat AS
  SELECT t_id_tp_stat, t_descr_tp_stat, t_tabelle, t_join
  FROM t_tp_stat WHERE dt_cancel IS NULL;

CREATE VIEW v_elenco_stat AS
  SELECT e_id_statistica, t_id_tp_stat, e_descr_stat, e_tp_output, e_condizioni, e_nome_file,
         e_programma, e_fl_doppioni
  FROM t_elenco_stat WHERE dt_cancel IS NULL;

CREATE VIEW v_campo_stat AS
  SELECT c_id_campo, e_id_statistica, c_nome_campo, c_label, c_fl_filtro, c_val_filtro,
         c_fl_stampa, c_tp_codifica, c_ordine, c_ord_stampa, c_ord_raggruppa, c_lunghezza, c_allinea
  FROM t_campo_stat WHERE dt_cancel IS NULL;

-- decodifiche generiche (Decodifica/Decodifiche senza key_decodifica e mapping:
-- field_name = nome del campo in maiuscolo; CSUtility.getFieldNameMaxSize legge cod_length)
CREATE TABLE v_decodifiche (
  field_name    VARCHAR(32) NOT NULL,
  field_value   VARCHAR(50) NOT NULL,
  mapping       VARCHAR(250),
  cod_length    INTEGER,
  PRIMARY KEY (field_name, field_value)
);

-- comuni (CSUtility.codfiscale; colonne dal dizionario generatore.utility.CSDdele)
CREATE TABLE v_comune (
  id_comune     VARCHAR(6) NOT NULL PRIMARY KEY,
  descr_comune  VARCHAR(50),
  provincia     VARCHAR(2),
  cap           VARCHAR(5),
  usl           VARCHAR(4),
  codfisc       VARCHAR(4),
  id_regione    VARCHAR(2)
);

-- contatori (CSUtility.getnewtid: INSERT senza lista di colonne)
CREATE TABLE tab_numeratori (
  cod_num       VARCHAR(32) NOT NULL PRIMARY KEY,
  u_numero      INTEGER
);

-- file memorizzati nel database (utility.CSFileStore, JRUtils); ora_store "HH:mm"
CREATE TABLE t_store_file (
  id_tabella    INTEGER NOT NULL,
  chiave        VARCHAR(100) NOT NULL,
  nome_file     VARCHAR(255),
  user_id       INTEGER,
  dt_store      DATE,
  ora_store     VARCHAR(5),
  file_memo     BLOB SUB_TYPE 0,
  PRIMARY KEY (id_tabella, chiave)
);

-- utenti, profili e diritti (CSSession, CSAccessUtils, CSPasswordManager)
CREATE TABLE t_juser (
  id_event      VARCHAR(25),
  stato         SMALLINT,
  user_id       INTEGER NOT NULL PRIMARY KEY,
  user_name     VARCHAR(50),
  user_passwd   VARCHAR(250),
  dt_cancel     DATE
);

CREATE VIEW cs_juser AS
  SELECT user_id, user_name, user_passwd FROM t_juser WHERE dt_cancel IS NULL;

-- storico password (CSPasswordManager.setPassword, checkSecurity)
CREATE TABLE t_user_pwd (
  id_event      VARCHAR(25),
  user_id       INTEGER NOT NULL,
  user_passwd   VARCHAR(250)
);

CREATE TABLE cs_juser_prof (
  user_id       INTEGER NOT NULL PRIMARY KEY,
  jprof_id      INTEGER NOT NULL
);

-- azioni negate al profilo
CREATE TABLE cs_jprof_action (
  jprof_id      INTEGER NOT NULL,
  action_id     VARCHAR(100) NOT NULL,
  PRIMARY KEY (jprof_id, action_id)
);

-- permessi sui campi: R sola lettura, H nascosto
CREATE TABLE cs_jprof_field (
  jprof_id      INTEGER NOT NULL,
  field_id      VARCHAR(100) NOT NULL,
  fl_permission VARCHAR(1),
  PRIMARY KEY (jprof_id, field_id)
);

-- componenti negati al profilo (CSAccessUtils.checkAccess)
CREATE TABLE cs_jcomponent_prof (
  jprof_id      INTEGER NOT NULL,
  jaccess_id    VARCHAR(50) NOT NULL,
  jframe_id     VARCHAR(50) NOT NULL,
  jcomponent_id VARCHAR(50) NOT NULL,
  PRIMARY KEY (jprof_id, jaccess_id, jframe_id, jcomponent_id)
);

-- moduli permessi al profilo (CSAccessUtils.checkNetworkAccess)
CREATE TABLE cs_jprof_access (
  jprof_id      INTEGER NOT NULL,
  jaccess_id    VARCHAR(50) NOT NULL,
  PRIMARY KEY (jprof_id, jaccess_id)
);

-- moduli, finestre, componenti e collegamenti (script generati da lang.CSReadPropertiestmp)
CREATE TABLE t_jaccess (
  id_event      VARCHAR(25),
  stato         SMALLINT,
  jaccess_id    VARCHAR(50) NOT NULL PRIMARY KEY,
  jaccess_name  VARCHAR(100),
  dt_cancel     DATE
);

CREATE TABLE t_jframe (
  id_event      VARCHAR(25),
  stato         SMALLINT,
  jaccess_id    VARCHAR(50) NOT NULL,
  jframe_id     VARCHAR(50),
  jframe_name   VARCHAR(100),
  jframe_type   VARCHAR(50),
  fl_main       VARCHAR(1),
  dt_cancel     DATE
);

CREATE TABLE t_jcomponent (
  id_event        VARCHAR(25),
  stato           SMALLINT,
  jaccess_id      VARCHAR(50) NOT NULL,
  jframe_id       VARCHAR(50),
  jcomponent_id   VARCHAR(50),
  jcomponent_name VARCHAR(100),
  jcomponent_type VARCHAR(50),
  dt_cancel       DATE
);

CREATE TABLE t_jlink (
  id_event      VARCHAR(25),
  stato         SMALLINT,
  jaccess_id    VARCHAR(50) NOT NULL,
  jframe_id     VARCHAR(50),
  jcomponent_id VARCHAR(50),
  jlink_frame   VARCHAR(50),
  dt_cancel     DATE
);

-- tipi (lang.CSType.init)
CREATE TABLE t_jtype (
  type_id       INTEGER NOT NULL PRIMARY KEY,
  type_name     VARCHAR(50)
);

-- righe di crontab (background.DbCrontabSource)
CREATE TABLE cs_jcrontab (
  id_jcrontab   INTEGER NOT NULL PRIMARY KEY,
  cmd_jcrontab  VARCHAR(1000)
);

COMMIT;
