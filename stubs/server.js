// STUB SERVER, not the real services: a local stand-in for the four outside servers the app calls,
// on 127.0.0.1 ports 80 (http) and 443 (https, key from build/stub.p12 made by start.sh). The JVM
// reaches it through -Djdk.net.hosts.file=stubs/hosts and trusts it through build/stub.jks.
//   http://maps.google.com/maps/api/geocode/json?latlng=LAT,LNG                reverse geocoding
//   https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=LAT,LNG&radius=M&keyword=K
//   http://download.quran-app.example/download/quran/Alafasy_v2/SSSAAA.mp3     silent clip per aya
//   http://files.textpack.example/download/quran/translation/TABLE.sql.zip     translation SQL
// Answers come from places.js and the npm package quran-json (CC-BY-4.0). Anything else is 404.
'use strict';
const fs = require('fs');
const http = require('http');
const https = require('https');
const path = require('path');
const zlib = require('zlib');
const { GEOCODE_RADIUS_KM, areas, places } = require('./places');

const DIST = path.join(path.dirname(require.resolve('quran-json/package.json')), 'dist');
const AYA_COUNTS = JSON.parse(fs.readFileSync(path.join(DIST, 'chapters/index.json'), 'utf8'))
	.map((c) => c.total_verses);

// Table name -> quran-json language code and name; one per language that has a flag in R.java.
const TRANSLATIONS = {
	bn: 'Bengali', en: 'English', es: 'Spanish', fr: 'French', id: 'Indonesian',
	ru: 'Russian', tr: 'Turkish', ur: 'Urdu', zh: 'Chinese',
};

function distanceKm(lat1, lng1, lat2, lng2) {
	const r = Math.PI / 180;
	const a = Math.sin((lat2 - lat1) * r / 2) ** 2 +
		Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.sin((lng2 - lng1) * r / 2) ** 2;
	return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
}

// "LAT,LNG" -> [lat, lng], or null
function parsePoint(s) {
	const m = /^\s*(-?[\d.]+(?:e[-+]?\d+)?)\s*,\s*(-?[\d.]+(?:e[-+]?\d+)?)\s*$/i.exec(s || '');
	if (!m) return null;
	const p = [Number(m[1]), Number(m[2])];
	return Math.abs(p[0]) <= 90 && Math.abs(p[1]) <= 180 ? p : null;
}

function geocode(q) {
	const p = parsePoint(q.get('latlng'));
	if (!p) return { results: [], status: 'INVALID_REQUEST' };
	let best = null, bestKm = GEOCODE_RADIUS_KM;
	for (const a of areas) {
		const km = distanceKm(p[0], p[1], a[0], a[1]);
		if (km <= bestKm) { best = a; bestKm = km; }
	}
	if (!best) return { results: [], status: 'ZERO_RESULTS' };
	const [lat, lng, district, city, admin, adminShort, country, countryShort] = best;
	const comp = (long, short, types) => ({ long_name: long, short_name: short, types });
	return {
		results: [{
			address_components: [
				comp(district, district, ['political', 'sublocality', 'sublocality_level_1']),
				comp(city, city, ['locality', 'political']),
				comp(admin, adminShort, ['administrative_area_level_1', 'political']),
				comp(country, countryShort, ['country', 'political']),
			],
			formatted_address: `${district}, ${city}, ${country}`,
			geometry: { location: { lat, lng }, location_type: 'APPROXIMATE' },
			types: ['political', 'sublocality', 'sublocality_level_1'],
		}],
		status: 'OK',
	};
}

function nearby(q) {
	const p = parsePoint(q.get('location'));
	const radius = Number(q.get('radius') || 'NaN');
	if (!p || !(radius > 0)) return { results: [], status: 'INVALID_REQUEST' };
	const keyword = (q.get('keyword') || '').toLowerCase();
	const results = places
		.filter(([kind, name]) => !keyword || kind === keyword || name.toLowerCase().includes(keyword))
		.map(([kind, name, vicinity, lat, lng]) => ({ kind, name, vicinity, lat, lng, m: distanceKm(p[0], p[1], lat, lng) * 1000 }))
		.filter((x) => x.m <= radius)
		.sort((x, y) => x.m - y.m)
		.map((x) => ({
			geometry: { location: { lat: x.lat, lng: x.lng } },
			name: x.name,
			types: x.kind === 'mosque' ? ['mosque', 'place_of_worship', 'establishment'] : ['restaurant', 'food', 'establishment'],
			vicinity: x.vicinity,
		}));
	return { html_attributions: [], results, status: results.length ? 'OK' : 'ZERO_RESULTS' };
}

// Half a second of silence: 24 MPEG-1 Layer III frames, 32 kbit/s, 48 kHz, mono, 96 bytes each;
// zero side info and main data decode to silence.
const SILENT_MP3 = (() => {
	const frame = Buffer.alloc(96);
	frame.set([0xff, 0xfb, 0x14, 0xc4]);
	return Buffer.concat(Array(24).fill(frame));
})();

function clip(sura, aya) {
	return sura >= 1 && sura <= AYA_COUNTS.length && aya >= 1 && aya <= AYA_COUNTS[sura - 1] ? SILENT_MP3 : null;
}

const CRC_TABLE = Array.from({ length: 256 }, (_, n) => {
	for (let k = 0; k < 8; k++) n = n & 1 ? 0xedb88320 ^ (n >>> 1) : n >>> 1;
	return n >>> 0;
});
function crc32(buf) {
	let c = 0xffffffff;
	for (const b of buf) c = CRC_TABLE[(c ^ b) & 0xff] ^ (c >>> 8);
	return (c ^ 0xffffffff) >>> 0;
}

// A zip holding one deflated entry (sizes in the local header, DOS date 1980-01-01).
function zipOne(name, data) {
	const nameBuf = Buffer.from(name, 'utf8');
	const body = zlib.deflateRawSync(data, { level: 9 });
	const crc = crc32(data);
	const head = (sig, central) => {
		const b = Buffer.alloc(central ? 46 : 30);
		let o = b.writeUInt32LE(sig, 0);
		if (central) o = b.writeUInt16LE(20, o);
		o = b.writeUInt16LE(20, o); // version needed
		o = b.writeUInt16LE(0x0800, o); // UTF-8 name
		o = b.writeUInt16LE(8, o); // deflate
		o = b.writeUInt16LE(0, o); // time
		o = b.writeUInt16LE(0x21, o); // date 1980-01-01
		o = b.writeUInt32LE(crc, o);
		o = b.writeUInt32LE(body.length, o);
		o = b.writeUInt32LE(data.length, o);
		o = b.writeUInt16LE(nameBuf.length, o);
		// extra, comment, disk, attributes and local header offset stay 0
		return b;
	};
	const local = Buffer.concat([head(0x04034b50, false), nameBuf, body]);
	const central = Buffer.concat([head(0x02014b50, true), nameBuf]);
	const end = Buffer.alloc(22);
	end.writeUInt32LE(0x06054b50, 0);
	end.writeUInt16LE(1, 8);
	end.writeUInt16LE(1, 10);
	end.writeUInt32LE(central.length, 12);
	end.writeUInt32LE(local.length, 16);
	return Buffer.concat([local, central, end]);
}

// The script QuranDAOImpl.executeSql runs: one statement per line ending in ";\n".
function translationSql(table) {
	const chapters = JSON.parse(fs.readFileSync(path.join(DIST, `quran_${table}.json`), 'utf8'));
	const quote = (s) => "'" + s.replace(/\s+/g, ' ').trim().replace(/'/g, "''") + "'";
	const lines = [
		`-- ${TRANSLATIONS[table]} translation of the Quran from the npm package quran-json (CC-BY-4.0), served by the stub server`,
		`DROP TABLE IF EXISTS ${table};`,
		`CREATE TABLE ${table} (sura INTEGER, aya INTEGER, text TEXT);`,
		'BEGIN;',
	];
	for (const c of chapters) {
		for (const v of c.verses) lines.push(`INSERT INTO ${table} VALUES (${c.id},${v.id},${quote(v.translation)});`);
	}
	lines.push('COMMIT;');
	return lines.join('\n') + '\n';
}

const zipCache = {};
function translationZip(table) {
	if (!Object.prototype.hasOwnProperty.call(TRANSLATIONS, table)) return null;
	return zipCache[table] || (zipCache[table] = zipOne(`${table}.sql`, Buffer.from(translationSql(table), 'utf8')));
}

const JSON_TYPE = 'application/json; charset=UTF-8';
function route(host, u) {
	let m;
	if (host === 'maps.google.com' && u.pathname === '/maps/api/geocode/json') {
		return [JSON_TYPE, JSON.stringify(geocode(u.searchParams))];
	}
	if (host === 'maps.googleapis.com' && u.pathname === '/maps/api/place/nearbysearch/json') {
		return [JSON_TYPE, JSON.stringify(nearby(u.searchParams))];
	}
	if (host === 'download.quran-app.example' && (m = /^\/download\/quran\/Alafasy_v2\/(\d{3})(\d{3})\.mp3$/.exec(u.pathname))) {
		const body = clip(Number(m[1]), Number(m[2]));
		return body && ['audio/mpeg', body];
	}
	if (host === 'files.textpack.example' && (m = /^\/download\/quran\/translation\/([a-z_]+)\.sql\.zip$/.exec(u.pathname))) {
		const body = translationZip(m[1]);
		return body && ['application/zip', body];
	}
	return null;
}

function handle(req, res) {
	const host = (req.headers.host || '').replace(/:\d+$/, '').toLowerCase();
	let answer = null;
	try {
		if (req.method === 'GET' || req.method === 'HEAD') answer = route(host, new URL(req.url, 'http://stub'));
	} catch (e) {
		console.error(e);
	}
	const [type, body] = answer || ['text/plain; charset=UTF-8', 'Not found (stub server)\n'];
	res.writeHead(answer ? 200 : 404, { 'Content-Type': type, 'Content-Length': Buffer.byteLength(body) });
	res.end(body);
	console.log(new Date().toISOString(), req.method, req.socket.encrypted ? 'https' : 'http', host, req.url, res.statusCode);
}

module.exports = { TRANSLATIONS, translationSql, translationZip, geocode, nearby, clip };

if (require.main === module) {
	const pfx = fs.readFileSync(path.join(__dirname, 'build', 'stub.p12'));
	http.createServer(handle).listen(80, '127.0.0.1');
	https.createServer({ pfx, passphrase: 'stubpass' }, handle).listen(443, '127.0.0.1');
	console.log(new Date().toISOString(), 'stub server listening on 127.0.0.1:80 and :443');
}
