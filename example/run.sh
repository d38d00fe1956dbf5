#!/usr/bin/env bash
# Sets up the database, installs the library and starts the example on http://127.0.0.1:8080/
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/setup-db.sh
mvn -q -B -DskipTests install
mvn -q -B -f example/pom.xml compile exec:exec
