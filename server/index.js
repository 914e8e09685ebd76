// Local Parse backend of the Wait app: http://localhost:1337/parse
const fs = require('fs');
const path = require('path');

const dataDir = path.join(__dirname, 'data');
fs.mkdirSync(dataDir, { recursive: true });
// parse-server writes ./logs and ./files relative to the working directory.
process.chdir(dataDir);
process.env.PARSE_SERVER_LOGS_FOLDER = path.join(dataDir, 'logs');

const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const stubs = path.join(__dirname, '..', 'stubs', 'parse');
const port = 1337;

const server = new ParseServer({
    appId: 'wait-app-id',
    clientKey: 'wait-client-key',
    masterKey: 'wait-master-key',
    databaseURI: process.env.DATABASE_URI || 'postgres://wait:wait@127.0.0.1:5432/wait',
    serverURL: 'http://localhost:' + port + '/parse',
    publicServerURL: 'http://localhost:' + port + '/parse',
    appName: 'Wait',
    allowClientClassCreation: true,
    enforcePrivateUsers: false,
    // The app shows and finds users by email (admin screens): hide no _User field.
    protectedFields: { _User: { '*': [] } },
    protectedFieldsOwnerExempt: false,
    fileUpload: {
        enableForPublic: true,
        enableForAnonymousUser: true,
        enableForAuthenticatedUser: true,
    },
    enableSanitizedErrorResponse: false,
    filesAdapter: new FSFilesAdapter(),
    push: { adapter: require(path.join(stubs, 'push-adapter.js')) },
    emailAdapter: require(path.join(stubs, 'mail-adapter.js')),
    auth: { facebook: { module: require(path.join(stubs, 'facebook-auth.js')) } },
    cloud: path.join(__dirname, 'cloud', 'main.js'),
});

server.start().then(function () {
    const app = express();
    app.use('/parse', server.app);
    app.listen(port, function () {
        console.log('parse-server running on http://localhost:' + port + '/parse');
    });
}).catch(function (error) {
    console.error(error);
    process.exit(1);
});
