// Stand-in for the push service: records each push as one JSON line in server/data/pushes.jsonl and reports it delivered.
const fs = require('fs');
const path = require('path');

const file = path.join(__dirname, '..', '..', 'server', 'data', 'pushes.jsonl');

module.exports = {
    getValidPushTypes() {
        return ['android', 'ios'];
    },
    send(body, installations) {
        fs.appendFileSync(file, JSON.stringify({ data: body.data, installations: installations }) + '\n');
        return Promise.resolve(installations.map(function (installation) {
            return {
                transmitted: true,
                device: { deviceType: installation.deviceType, deviceToken: installation.deviceToken },
            };
        }));
    },
};
