// Stand-in for the mail service: records each mail as one JSON line in server/data/mails.jsonl.
const fs = require('fs');
const path = require('path');

const file = path.join(__dirname, '..', '..', 'server', 'data', 'mails.jsonl');

module.exports = {
    sendMail(mail) {
        fs.appendFileSync(file, JSON.stringify({ to: mail.to, subject: mail.subject, text: mail.text }) + '\n');
        return Promise.resolve();
    },
};
