-- Schema of the SQLite database that DatabaseReader reads.
-- Every value is text; an unknown value is the empty string, never NULL,
-- since the code trims, tests and splits every value that it reads.

-- One row a report: the fields that VAERSCaseInfo and CBAERSCaseInfo read.
CREATE TABLE ETHER_REPORT_FORM (
    VAERS_ID           TEXT NOT NULL,
    VACCINE_NAMES      TEXT NOT NULL DEFAULT '',
    FREE_TEXT          TEXT NOT NULL DEFAULT '',
    AGE                TEXT NOT NULL DEFAULT '',
    GENDER             TEXT NOT NULL DEFAULT '',
    BIRTH_DATE         TEXT NOT NULL DEFAULT '',
    DATE_EXPOSURE      TEXT NOT NULL DEFAULT '',
    DATE_ONSET         TEXT NOT NULL DEFAULT '',
    LOCATION           TEXT NOT NULL DEFAULT '',
    FIRST_NAME         TEXT NOT NULL DEFAULT '',
    MIDDLE_INITIAL     TEXT NOT NULL DEFAULT '',
    LAST_NAME          TEXT NOT NULL DEFAULT '',
    PATIENT_ID         TEXT NOT NULL DEFAULT '',
    MFR_CONTROL_NUMBER TEXT NOT NULL DEFAULT ''
);

-- Any number of rows a report: the features extracted from it.
CREATE TABLE ETHER_FEATURES (
    VAERS_ID           TEXT NOT NULL,
    FEATURE_TYPE       TEXT NOT NULL DEFAULT '',
    FEATURE_TEXT       TEXT NOT NULL DEFAULT '',
    FEATURE_TEMP_START TEXT NOT NULL DEFAULT ''
);
