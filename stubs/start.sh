#!/usr/bin/env bash
# Starts the STUB server (stubs/server.js, a stand-in, not the real services) in the background on
# 127.0.0.1:80 and :443; does nothing when it already answers. First makes its keystore
# (build/stub.jks, storepass stubpass, self-signed for maps.googleapis.com; build/stub.p12 for node,
# build/stub-cert.pem for curl --cacert) and installs its npm package. Log: stubs/build/stub.log.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p build

probe() {
	node -e '
		require("http").get({ host: "127.0.0.1", port: 80, path: "/download/quran/Alafasy_v2/001001.mp3",
			headers: { Host: "download.quran-app.example" }, timeout: 2000 },
			(r) => process.exit(r.statusCode === 200 ? 0 : 1)).on("error", () => process.exit(1));' 2>/dev/null
}

if probe; then
	echo "stub server already running"
	exit 0
fi

if [ ! -s build/stub.jks ] || [ ! -s build/stub.p12 ] || [ ! -s build/stub-cert.pem ]; then
	rm -f build/stub.jks build/stub.p12 build/stub-cert.pem
	{
		keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
			-dname CN=maps.googleapis.com -ext SAN=dns:maps.googleapis.com,dns:localhost,ip:127.0.0.1 \
			-storetype JKS -keystore build/stub.jks -storepass stubpass -keypass stubpass
		keytool -importkeystore -noprompt -srckeystore build/stub.jks -srcstorepass stubpass \
			-destkeystore build/stub.p12 -deststoretype PKCS12 -deststorepass stubpass
		keytool -exportcert -rfc -alias stub -keystore build/stub.jks -storepass stubpass -file build/stub-cert.pem
	} > build/keytool.log 2>&1 || { cat build/keytool.log >&2; exit 1; }
fi

if [ ! -d node_modules/quran-json ]; then
	npm ci --no-audit --no-fund
fi

setsid nohup node server.js >> build/stub.log 2>&1 < /dev/null &
echo $! > build/stub.pid
for _ in $(seq 1 60); do
	if probe; then
		echo "stub server started (pid $(cat build/stub.pid), log stubs/build/stub.log)"
		exit 0
	fi
	sleep 0.5
done
echo "stub server did not answer; last lines of stubs/build/stub.log:" >&2
tail -n 20 build/stub.log >&2
exit 1
