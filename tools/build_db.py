#!/usr/bin/env python3
"""Builds src/main/assets/db.zip (geography.db + quran_v2.db) that SplashActivity unpacks.

The build does not run this; run it by hand after changing the data:
    (cd stubs && npm ci) && python3 tools/build_db.py [path/to/quran-json/dist]
Quran text: npm package quran-json (CC-BY-4.0), Uthmani script as given. quran_simple drops the
small Quranic annotation signs (U+06D6..U+06ED; the Uthmani sukun U+06E1 becomes U+0652, the small
high madda U+06E4 becomes U+0653) and writes alef wasla as plain alef; quran_simple_clean also
drops the diacritics and tatweel.
"""
import json, os, re, sqlite3, sys, tempfile, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
DIST = sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, 'stubs/node_modules/quran-json/dist')
OUT = os.path.join(ROOT, 'src/main/assets/db.zip')

# name, country_name, latitude, longitude, IANA zone
CITIES = """Mecca|Saudi Arabia|21.4225|39.8262|Asia/Riyadh
Medina|Saudi Arabia|24.4686|39.6142|Asia/Riyadh
Riyadh|Saudi Arabia|24.7136|46.6753|Asia/Riyadh
Jeddah|Saudi Arabia|21.4858|39.1925|Asia/Riyadh
Dubai|United Arab Emirates|25.2048|55.2708|Asia/Dubai
Abu Dhabi|United Arab Emirates|24.4539|54.3773|Asia/Dubai
Doha|Qatar|25.2854|51.5310|Asia/Qatar
Kuwait City|Kuwait|29.3759|47.9774|Asia/Kuwait
Muscat|Oman|23.5880|58.3829|Asia/Muscat
Amman|Jordan|31.9454|35.9284|Asia/Amman
Damascus|Syria|33.5138|36.2765|Asia/Damascus
Baghdad|Iraq|33.3152|44.3661|Asia/Baghdad
Tehran|Iran|35.6892|51.3890|Asia/Tehran
Kabul|Afghanistan|34.5553|69.2075|Asia/Kabul
Cairo|Egypt|30.0444|31.2357|Africa/Cairo
Alexandria|Egypt|31.2001|29.9187|Africa/Cairo
Casablanca|Morocco|33.5731|-7.5898|Africa/Casablanca
Algiers|Algeria|36.7538|3.0588|Africa/Algiers
Tunis|Tunisia|36.8065|10.1815|Africa/Tunis
Khartoum|Sudan|15.5007|32.5599|Africa/Khartoum
Lagos|Nigeria|6.5244|3.3792|Africa/Lagos
Kano|Nigeria|12.0022|8.5920|Africa/Lagos
Dakar|Senegal|14.7167|-17.4677|Africa/Dakar
Cape Town|South Africa|-33.9249|18.4241|Africa/Johannesburg
Istanbul|Turkey|41.0082|28.9784|Europe/Istanbul
Ankara|Turkey|39.9334|32.8597|Europe/Istanbul
Karachi|Pakistan|24.8607|67.0011|Asia/Karachi
Lahore|Pakistan|31.5204|74.3587|Asia/Karachi
Islamabad|Pakistan|33.6844|73.0479|Asia/Karachi
New Delhi|India|28.6139|77.2090|Asia/Kolkata
Mumbai|India|19.0760|72.8777|Asia/Kolkata
Dhaka|Bangladesh|23.8103|90.4125|Asia/Dhaka
Jakarta|Indonesia|-6.2088|106.8456|Asia/Jakarta
Surabaya|Indonesia|-7.2575|112.7521|Asia/Jakarta
Kuala Lumpur|Malaysia|3.1390|101.6869|Asia/Kuala_Lumpur
Singapore|Singapore|1.3521|103.8198|Asia/Singapore
Bandar Seri Begawan|Brunei|4.9031|114.9398|Asia/Brunei
Bangkok|Thailand|13.7563|100.5018|Asia/Bangkok
Shanghai|China|31.2304|121.4737|Asia/Shanghai
Beijing|China|39.9042|116.4074|Asia/Shanghai
Urumqi|China|43.8256|87.6168|Asia/Urumqi
Tokyo|Japan|35.6762|139.6503|Asia/Tokyo
Moscow|Russia|55.7558|37.6173|Europe/Moscow
Kazan|Russia|55.7887|49.1221|Europe/Moscow
London|United Kingdom|51.5074|-0.1278|Europe/London
Birmingham|United Kingdom|52.4862|-1.8904|Europe/London
Paris|France|48.8566|2.3522|Europe/Paris
Berlin|Germany|52.5200|13.4050|Europe/Berlin
Amsterdam|Netherlands|52.3676|4.9041|Europe/Amsterdam
Zurich|Switzerland|47.3769|8.5417|Europe/Zurich
Madrid|Spain|40.4168|-3.7038|Europe/Madrid
Lisbon|Portugal|38.7223|-9.1393|Europe/Lisbon
Rome|Italy|41.9028|12.4964|Europe/Rome
Sarajevo|Bosnia and Herzegovina|43.8563|18.4131|Europe/Sarajevo
New York|United States|40.7128|-74.0060|America/New_York
Los Angeles|United States|34.0522|-118.2437|America/Los_Angeles
Toronto|Canada|43.6532|-79.3832|America/Toronto
Sao Paulo|Brazil|-23.5505|-46.6333|America/Sao_Paulo
Sydney|Australia|-33.8688|151.2093|Australia/Sydney
Auckland|New Zealand|-36.8485|174.7633|Pacific/Auckland"""


def simple(t):
    t = t.replace('\u06e1', '\u0652').replace('\u06e4', '\u0653').replace('\u0671', '\u0627')
    t = re.sub('[\u06d6-\u06ed]', '', t).replace('\u2009', ' ')
    return re.sub(' +', ' ', t).strip()


def clean(t):
    return re.sub('[\u064b-\u065f\u0670\u0640]', '', simple(t))


def build(path, script):
    db = sqlite3.connect(path)
    script(db)
    db.commit()
    db.execute('VACUUM')
    db.close()


def geography(db):
    db.execute('CREATE TABLE locations (latitude REAL, longitude REAL, name TEXT, country_name TEXT, timezone TEXT)')
    for line in CITIES.splitlines():
        name, country, lat, lng, zone = line.split('|')
        db.execute('INSERT INTO locations VALUES (?,?,?,?,?)', (float(lat), float(lng), name, country, zone))


def quran(db):
    chapters = json.load(open(os.path.join(DIST, 'quran.json'), encoding='utf-8'))
    assert [c['id'] for c in chapters] == list(range(1, 115))
    db.execute('CREATE TABLE chapters (sura INTEGER PRIMARY KEY, name_arabic TEXT, name_transliteration TEXT, ayas_count INTEGER)')
    for c in chapters:
        assert len(c['verses']) == c['total_verses']
        db.execute('INSERT INTO chapters VALUES (?,?,?,?)', (c['id'], c['name'], c['transliteration'], c['total_verses']))
    for table, conv in (('quran_uthmani', lambda t: t), ('quran_simple', simple), ('quran_simple_clean', clean)):
        db.execute('CREATE TABLE %s (sura INTEGER, aya INTEGER, text TEXT)' % table)
        db.executemany('INSERT INTO %s VALUES (?,?,?)' % table,
                       ((c['id'], v['id'], conv(v['text'])) for c in chapters for v in c['verses']))
        db.execute('CREATE INDEX %s_sura ON %s (sura)' % (table, table))


with tempfile.TemporaryDirectory() as tmp:
    os.makedirs(os.path.dirname(OUT), exist_ok=True)
    with zipfile.ZipFile(OUT, 'w', zipfile.ZIP_DEFLATED, compresslevel=9) as z:
        for name, script in (('geography.db', geography), ('quran_v2.db', quran)):
            build(os.path.join(tmp, name), script)
            info = zipfile.ZipInfo(name, (1980, 1, 1, 0, 0, 0))
            info.compress_type = zipfile.ZIP_DEFLATED
            z.writestr(info, open(os.path.join(tmp, name), 'rb').read(), compresslevel=9)
print(OUT, os.path.getsize(OUT), 'bytes')
